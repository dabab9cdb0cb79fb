/*
 * Publishes each Android variant that the copper publications options do not skip: one Maven
 * publication per variant, with its output file, its doc jars and, when asked, its sources jar,
 * sent to the Maven repository chosen by copper.publications.mavenConfig and to the Artifactory
 * server chosen by copper.publications.artiConfig. Applications go to appRepo, libraries to
 * libRepo. The project field must be set before either configure method is called.
 */
package fr.norvodor.gradle.plugin.publishing

import fr.norvodor.gradle.plugin.impl.VariantSetup
import fr.norvodor.gradle.plugin.tasks.DocExtractor
import fr.norvodor.gradle.plugin.tasks.SourceExtractor
import org.gradle.api.GradleException
import org.gradle.api.Project
import org.gradle.api.artifacts.ProjectDependency
import org.gradle.api.publish.maven.MavenPublication

class Publisher {
    /**
     * Both configure methods read project.android and project.copper through this field, so it
     * must be set before either is called.
     */
    Project project
    SourceExtractor sourceExtractor
    DocExtractor docExtractor

    void configureApp() {
        configure(project.android.applicationVariants, 'appRepo')
    }

    void configureLib() {
        configure(project.android.libraryVariants, 'libRepo')
    }

    /**
     * Renames the variant outputs first, then registers the Maven repository and the Artifactory
     * target, then adds one publication per variant that is not skipped. The name list is shared
     * with the Artifactory defaults closure, so publications added later still reach it.
     */
    private void configure(variants, String repoKind) {
        VariantSetup.changeVariantOutputName(project, variants)
        def copper = project.copper
        // The Maven and Artifactory entries are looked up by the names held in mavenConfig and
        // artiConfig, for example nexus and artifactory in PublisherTest.
        def maven = copper.maven[copper.publications.mavenConfig]
        def arti = copper.arti[copper.publications.artiConfig]
        List<String> publicationNames = []

        project.publishing.repositories.maven { repository ->
            repository.name = maven.name
            repository.url = "${maven.url}/${maven[repoKind]}"
            repository.credentials {
                username = maven.user
                password = maven.password
            }
        }
        project.artifactory {
            contextUrl = arti.url
            publish {
                repository {
                    repoKey = arti[repoKind]
                    username = arti.user
                    password = arti.password
                }
                // PublisherTest checks this list only after projectEvaluated, by which time
                // variants.all has filled it, giving ['acmeRelease'] there.
                defaults { publications(publicationNames.toArray()) }
            }
        }

        // Gradle's all also runs this for variants added later, which the Android plugin does
        // after the build script is evaluated.
        variants.all { variant ->
            if (!copper.publications.skipForVariant(variant)) {
                publicationNames.add(variant.name)
                createPublication(variant)
            }
        }
    }

    private void createPublication(variant) {
        def copper = project.copper
        // The publication is named after the variant, so acmeRelease gets the task
        // generatePomFileForAcmeReleasePublication.
        MavenPublication publication = project.publishing.publications.create(variant.name, MavenPublication)
        // An empty or null projectGroup falls back to the project's group. Likewise versionName
        // '2.1' wins over project.version below.
        publication.groupId = copper.projectGroup ?: project.group
        publication.artifactId = copper.publications.artifactIdHook(VariantSetup.getProjectName(project), variant)
        publication.version = project.android.defaultConfig.versionName ?: project.version
        // Only the first output of the variant is published. builtBy makes publishing run the
        // variant's assemble task first.
        publication.artifact(variant.outputs.first().outputFile) { it.builtBy(variant.assemble) }
        if (copper.publications.genSourcesForVariant(variant)) {
            publication.artifact(sourceExtractor.getSourceExtractorTaskForVariant(variant))
        }
        if (copper.publications.genJavadocForVariant(variant)) {
            docExtractor.getDocJarTasksForVariant(variant).each { publication.artifact(it) }
        }
        // withXml runs when the POM is generated, not here. A refused project dependency therefore
        // fails that task, which reports it wrapped in two causes.
        publication.pom.withXml {
            def dependencies = asNode().appendNode('dependencies')
            // Dependencies in api become compile scope and those in implementation become runtime
            // scope. They are read at POM time, so dependencies added after configure are
            // included.
            [api: 'compile', implementation: 'runtime'].each { configuration, scope ->
                project.configurations[configuration].dependencies.each { dependency ->
                    if (dependency instanceof ProjectDependency && !copper.publications.allowProjectDependencies) {
                        throw new GradleException("Project dependency ${dependency.name} can't be published; set copper.publications.allowProjectDependencies to publish it")
                    }
                    def node = dependencies.appendNode('dependency')
                    node.appendNode('groupId', dependency.group)
                    node.appendNode('artifactId', dependency.name)
                    node.appendNode('version', dependency.version)
                    node.appendNode('scope', scope)
                }
            }
        }
        // The hook runs last, so it sees the publication with its coordinates, artifacts and POM
        // action already set.
        copper.publications.publicationHook(publication)
    }
}
