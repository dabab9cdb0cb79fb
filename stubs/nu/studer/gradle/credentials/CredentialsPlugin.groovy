/*
 * Stand-in for nu.studer's credentials plugin, which is not served here. It adds the extension
 * "credentials" to the project: reading a property of it gives the value that the plain properties
 * file credentials.properties in the Gradle user home holds for that key, or null.
 */
package nu.studer.gradle.credentials

import org.gradle.api.Plugin
import org.gradle.api.Project

class CredentialsPlugin implements Plugin<Project> {
    @Override
    void apply(Project project) {
        Properties credentials = new Properties()
        File file = new File(project.gradle.gradleUserHomeDir, 'credentials.properties')
        if (file.isFile()) {
            file.withInputStream { credentials.load(it) }
        }
        project.extensions.add('credentials', credentials)
    }
}
