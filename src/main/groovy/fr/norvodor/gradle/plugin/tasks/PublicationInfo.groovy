/*
 * Creates a displayArtifactory task that, when run, prints the Artifactory context URL, the
 * repository key and the username.
 */
package fr.norvodor.gradle.plugin.tasks

import org.gradle.api.Project
import org.gradle.api.Task

/**
 * PublicationInfo class.
 *
 */
class PublicationInfo {

    Project project

    /**
     * Create a task that displays information about publication
     *
     * @return the displayArtifactory task
     */
    Task createDisplayArtifactory() {
        // Falls back to the root project when this project has no artifactory convention,
        // reassigning the field so that later calls use the root project too.
        if (!project.convention.plugins.artifactory) {
            project = project.rootProject
        }
        return project.task("displayArtifactory") {
            doLast {
                println "\nArtifactory configuration:\n\ncontextUrl ${project.convention.plugins.artifactory.clientConfig.publisher.contextUrl}\nrepo :\n    name : ${project.convention.plugins.artifactory.clientConfig.publisher.repoKey}\n    username :${project.convention.plugins.artifactory.clientConfig.publisher.username}\n\n"
            }
        }
    }
}
