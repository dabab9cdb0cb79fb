/*
 * Publishes through Example.runTasks to a local Maven server that requires the user me and the
 * password secret. For an application, checks that the release variant, its javadoc and its
 * sources reach the apps repository, that debug does not, and what the Artifactory setup prints.
 * For a library, checks that a project dependency stops POM generation until allowed, and that the
 * POM then lists both dependencies.
 */
package fr.norvodor.gradle.plugin.publishing

import com.sun.net.httpserver.HttpServer
import fr.norvodor.gradle.plugin.Builds
import fr.norvodor.gradle.plugin.impl.VariantSetup
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertFalse
import static org.junit.jupiter.api.Assertions.assertThrows
import static org.junit.jupiter.api.Assertions.assertTrue

class PublisherTest {
    @TempDir
    File folder
    HttpServer server

    @BeforeEach
    void startServer() {
        // Port 0 lets the system pick a free port, which settings reads back from server.address.
        server = MavenRepositoryServer.start(0, new File(folder, 'server'), 'me', 'secret')
    }

    @AfterEach
    void stopServer() {
        server.stop(0)
    }

    private Closure settings(Closure more) {
        // With appRepo 'apps' and libRepo 'libs', published files land under
        // server/repository/apps or server/repository/libs, which is where published looks.
        String url = "http://127.0.0.1:${server.address.port}/repository"
        return {
            android {
                defaultConfig { versionName '2.1' }
                flavorDimensions 'market'
                productFlavors { acme { dimension 'market' } }
            }
            copper {
                projectName = 'shop'
                projectGroup = 'com.example'
                maven { nexus { user = 'me'; password = 'secret'; it.url = url; libRepo = 'libs'; appRepo = 'apps' } }
                // Artifactory is only inspected through the displayArtifactory printout and
                // projectEvaluated, and artifactoryPublish is never run here.
                arti { artifactory { it.url = 'http://127.0.0.1:1/artifactory'; libRepo = 'libs-local'; appRepo = 'apps-local'; user = 'arti' } }
            }
            configure(copper.publications, more)
        }
    }

    private File published(String path) {
        new File(folder, "server/repository/${path}")
    }

    @Test
    void publishesApplicationReleaseVariants() {
        Project project = Builds.android(new File(folder, 'app'), 'com.android.application', settings {
            // Turns the sources jar on for every variant of this project.
            genSourcesForVariant = { variant -> true }
        })
        // The local output is named shop-acme-2.1.apk by this hook, while the published copy is
        // named from the artifact id and version: shop-2.1.apk.
        project.copper.options.outputNameHook = { p, variant, output -> VariantSetup.computeFileName(p, variant, output) }
        project.evaluate()
        ByteArrayOutputStream printed = new ByteArrayOutputStream()
        PrintStream out = System.out
        // Captures what displayArtifactory prints, and the finally block restores the real output
        // even if a task fails.
        System.out = new PrintStream(printed, true)
        try {
            Example.runTasks(project, ['publish', 'displayArtifactory'])
        } finally {
            System.out = out
        }

        assertTrue(new File(project.buildDir, 'outputs/apk/shop-acme-2.1.apk').isFile())
        assertTrue(published('apps/com/example/shop/2.1/shop-2.1.apk').isFile())
        assertTrue(published('apps/com/example/shop/2.1/shop-2.1-javadoc.jar').isFile())
        assertTrue(published('apps/com/example/shop/2.1/shop-2.1-sources.jar').isFile())
        assertFalse(published('apps/com/example/shop-acmeDebug').exists())
        // Gradle's build listener applies the Artifactory defaults once the projects are evaluated.
        project.tasks.artifactoryPublish.projectEvaluated()
        // Only the release variant is published, matching the absent acmeDebug folder above.
        assertEquals(['acmeRelease'], project.tasks.artifactoryPublish.mavenPublications*.name)
        assertTrue(printed.toString().contains('contextUrl http://127.0.0.1:1/artifactory\nrepo :\n    name : apps-local\n    username :arti'))
    }

    @Test
    void publishesLibraryAndRefusesProjectDependencies() {
        // The root project is the temporary folder itself. The child project other becomes an api
        // dependency.
        Project root = Builds.android(folder, 'com.android.library', settings {})
        root.dependencies.add('api', ProjectBuilder.builder().withName('other').withParent(root).build())
        root.dependencies.add('implementation', 'com.example:util:1.0')
        root.evaluate()
        // Running only the POM task is enough to reach the withXml check.
        Exception refused = assertThrows(Exception) { Example.runTasks(root, ['generatePomFileForAcmeReleasePublication']) }
        assertTrue(refused.cause.cause.message.contains('Project dependency other'))

        root.copper.publications.allowProjectDependencies = true
        Example.runTasks(root, ['publish'])
        String pom = published('libs/com/example/shop/2.1/shop-2.1.pom').text
        assertTrue(pom.contains('<artifactId>util</artifactId>'))
        assertTrue(pom.contains('<artifactId>other</artifactId>'))
        assertTrue(published('libs/com/example/shop/2.1/shop-2.1.aar').isFile())
        // Without the genSourcesForVariant override used in the application test, no sources jar
        // is published.
        assertFalse(published('libs/com/example/shop/2.1/shop-2.1-sources.jar').exists())
    }
}
