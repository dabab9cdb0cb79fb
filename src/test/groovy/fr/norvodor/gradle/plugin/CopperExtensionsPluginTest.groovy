/*
 * Checks the copper-extensions plugin on its own. Applied with no settings, it must give its
 * default names, repositories and URLs, and an empty Nexus user. The Nexus user must come from the
 * project property nexusUser, while the password must be read from credentials.properties in a
 * separate Gradle user home, through the credentials plugin.
 */
package fr.norvodor.gradle.plugin

import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertTrue

class CopperExtensionsPluginTest {
    @TempDir
    File folder

    @Test
    void givesDefaults() {
        Project project = ProjectBuilder.builder().withProjectDir(folder).build()
        project.plugins.apply('fr.norvodor.copper-extensions')

        assertEquals('', project.copper.projectName)
        assertTrue(project.copper.options.user)
        assertEquals('nexus', project.copper.publications.mavenConfig)
        assertEquals('libs-release-norvodor', project.copper.maven.nexus.libRepo)
        assertEquals('artifactory', project.copper.publications.artiConfig)
        assertEquals('apps-norvodor-local', project.copper.arti.arti01.appRepo)
        assertTrue(project.copper.arti.arti01.url.startsWith('https://'))
        assertTrue(project.copper.arti.arti01Snapshot.url.startsWith('https://'))
        assertEquals('', project.copper.maven.nexus.user)
    }

    @Test
    void takesNexusUserFromPropertiesThenCredentials() {
        File home = new File(folder, 'gradleHome')
        home.mkdirs()
        new File(home, 'credentials.properties').text = 'nexus_user=stored\nnexus_password=secret\n'
        // Pointing the Gradle user home at the temporary folder makes the credentials plugin read
        // the credentials.properties written just above.
        Project project = ProjectBuilder.builder().withProjectDir(folder).withGradleUserHomeDir(home).build()
        project.ext.nexusUser = 'given'
        project.plugins.apply('fr.norvodor.copper-extensions')

        assertEquals('given', project.copper.maven.nexus.user)
        // The password comes from nexus_password in the file even though the user came from the
        // property. The snapshot entry receives it too.
        assertEquals('secret', project.copper.maven.nexusSnapshot.password)
    }
}
