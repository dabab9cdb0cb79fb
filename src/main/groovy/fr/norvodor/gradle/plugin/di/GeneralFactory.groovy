/*
 * Hands out the plugin's collaborators. Signing setup, keys folder and publication info are built
 * fresh on every static call. The publisher, source extractor and doc extractor are created
 * lazily, once, on the singleton instance and then reused. The publisher is wired with the same
 * extractor instances the factory returns elsewhere, so any project set on them through the plugin
 * is also what the publisher sees.
 */
package fr.norvodor.gradle.plugin.di

import fr.norvodor.gradle.plugin.impl.AndroidSigningSetup
import fr.norvodor.gradle.plugin.publishing.Publisher
import fr.norvodor.gradle.plugin.secure.AndroidKeysFolder
import fr.norvodor.gradle.plugin.tasks.DocExtractor
import fr.norvodor.gradle.plugin.tasks.PublicationInfo
import fr.norvodor.gradle.plugin.tasks.SourceExtractor

import groovy.lang.Singleton

@Singleton
class GeneralFactory {

    SourceExtractor sourceExtractor
    Publisher publisher
    DocExtractor docExtractor

    /**
     * The keys folder, and through it the signing setup, is rooted at the JVM's user.home
     * directory.
     */
    static File providesHome() {
        return new File(System.getProperty("user.home"))
    }

    static AndroidKeysFolder providesAndroidKeysFolder() {
        return new AndroidKeysFolder(providesHome())
    }

    static AndroidSigningSetup providesAndroidSigningSetup() {
        return new AndroidSigningSetup(providesAndroidKeysFolder())
    }

    /**
     * The first call also creates both extractors if they do not exist yet, and the publisher
     * shares them.
     */
    Publisher providesPublisher() {
        if (publisher == null) {
            publisher = new Publisher()
            publisher.sourceExtractor = providesSourcesExtractor()
            publisher.docExtractor = providesDocExtractor()
        }
        return publisher
    }

    SourceExtractor providesSourcesExtractor() {
        if (sourceExtractor == null) {
            sourceExtractor = new SourceExtractor()
        }
        sourceExtractor
    }

    DocExtractor providesDocExtractor() {
        if (docExtractor == null) {
            docExtractor = new DocExtractor()
        }
        docExtractor
    }

    static PublicationInfo providesPublicationInfo() {
        return new PublicationInfo()
    }

}
