/*
 * Gradle plugin entry point that wires publishing, source extraction, doc extraction and signing
 * into an Android application or library project. The constructor takes its collaborators from
 * GeneralFactory. apply hands each collaborator the project and checks that the Copper extensions
 * plugin and an Android plugin are present. It then applies the supporting plugins and runs either
 * the application or the library configuration.
 */
package fr.norvodor.gradle.plugin

import com.vanniktech.android.javadoc.Generation

import fr.norvodor.gradle.plugin.di.GeneralFactory
import fr.norvodor.gradle.plugin.impl.AndroidSigningSetup
import fr.norvodor.gradle.plugin.publishing.Publisher
import fr.norvodor.gradle.plugin.tasks.DocExtractor
import fr.norvodor.gradle.plugin.tasks.PublicationInfo
import fr.norvodor.gradle.plugin.tasks.SourceExtractor

import org.gradle.api.GradleScriptException
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.publish.maven.plugins.MavenPublishPlugin
import org.jetbrains.dokka.gradle.DokkaPlugin
import org.jetbrains.kotlin.gradle.plugin.KotlinAndroidPluginWrapper
import org.jfrog.gradle.plugin.artifactory.ArtifactoryPlugin

class CopperPlugin implements Plugin<Project> {
    /**
     * Signing setup and publication info are built fresh for each plugin instance. The publisher,
     * source extractor and doc extractor come from the factory's singleton instance, so every
     * project applying this plugin shares those three objects.
     */
    final AndroidSigningSetup androidSigningSetup
    final Publisher publisher
    final SourceExtractor sourceExtractor
    final PublicationInfo publicationInfo
    final DocExtractor docExtractor

    CopperPlugin() {
        println("Copper constructor")
        androidSigningSetup = GeneralFactory.providesAndroidSigningSetup()
        publisher = GeneralFactory.instance.providesPublisher()
        sourceExtractor = GeneralFactory.instance.providesSourcesExtractor()
        docExtractor = GeneralFactory.instance.providesDocExtractor()
        publicationInfo = GeneralFactory.providesPublicationInfo()
    }

    @Override void apply(Project project) {
        // The shared collaborators are pointed at this project before any check runs, so a later
        // apply on another project replaces the project they hold.
        publisher.setProject(project)
        docExtractor.setProject(project)
        sourceExtractor.project = project
        publicationInfo.setProject(project)

        // configureAndroidLibrary reads project.copper, so the extension plugin must already be
        // applied; the ClassNotFoundException serves only as the exception's cause.
        if (!project.plugins.hasPlugin(CopperExtensionsPlugin)) {
            throw new GradleScriptException(
                    'Copper extension plugin needs to be applied first',
                    new ClassNotFoundException()
            )
        }

        // The application plugin is checked before the library plugin, and a project with neither
        // Android plugin fails here.
        if (project.plugins.hasPlugin('com.android.application')) {
            configureAndroidApplication(project)
        } else if (project.plugins.hasPlugin('com.android.library')) {
            configureAndroidLibrary(project)
        } else {
            throw new GradleScriptException(
                    'Android plugin needs to be applied first',
                    new ClassNotFoundException()
            )
        }
        publicationInfo.createDisplayArtifactory()
    }

    private void configureAndroidApplication(Project project) {
        applyPlugins(project)
        sourceExtractor.configureSourcesTasks()
        androidSigningSetup.apply(project)
        publisher.configureApp()
    }

    private void configureAndroidLibrary(Project project) {
        applyPlugins(project)
        println("configureAndroidLibrary for ${project}")
        sourceExtractor.configureSourcesTasks()
        // Applications always get signing set up, but libraries get it only when the copper option
        // activateTargetsForLib is true.
        if (project.copper.options.activateTargetsForLib) {
            androidSigningSetup.apply(project)
        }
        publisher.configureLib()
    }

    private static void applyPlugins(Project project) {
        // Add maven publish plugin
        applyPlugin(project, MavenPublishPlugin)
        applyPlugin(project, Generation)
        // Add artifactory plugin
        applyPlugin(project, ArtifactoryPlugin)

        // Dokka is applied only to Kotlin Android projects. If the Kotlin plugin classes are
        // missing from the build classpath, referencing KotlinAndroidPluginWrapper throws
        // NoClassDefFoundError, which is swallowed so Java-only projects still configure.
        try {
            if (project.plugins.hasPlugin(KotlinAndroidPluginWrapper)) {
                applyPlugin(project, DokkaPlugin)
            }
        } catch (NoClassDefFoundError ignore) {
            // Nothing to do
        }
    }

    /**
     * The hasPlugin guard leaves plugins that the build script already applied as they are.
     */
    private static void applyPlugin(Project project, Class klass) {
        if (!project.plugins.hasPlugin(klass)) {
            project.plugins.apply(klass)
        }
    }
}
