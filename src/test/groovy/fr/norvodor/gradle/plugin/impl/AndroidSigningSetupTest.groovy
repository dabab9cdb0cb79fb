/*
 * Builds a git repository of three keys: alpha and beta, which are user keys (beta also has a
 * debug key), and platform, which is a system key. It then checks that Copper turns them into
 * signing product flavors in a second dimension after market. Keys are filtered by target and by
 * the options. Libraries are signed only when asked. The plugin is refused when the extensions or
 * Android plugin is missing.
 */
package fr.norvodor.gradle.plugin.impl

import fr.norvodor.gradle.plugin.Builds
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertThrows
import static org.junit.jupiter.api.Assertions.assertTrue

class AndroidSigningSetupTest {
    @TempDir
    File folder
    /**
     * Copper clones this repository into home/.norvodor/AndroidDeviceKeys under each project
     * folder.
     */
    File repo

    @BeforeEach
    void createKeysRepository() {
        repo = new File(folder, 'AndroidDeviceKeys')
        Map keys = [
                alpha   : 'key=alpha.jks\nkeyAlias=a\n',
                beta    : 'key=beta.jks\ndebugKey=debug.jks\n',
                platform: 'key=platform.jks\ntype=system\nstorePassword=s\n']
        keys.each { String name, String properties ->
            File key = new File(repo, "devices/${name}/key.properties")
            key.parentFile.mkdirs()
            key.text = properties
        }
        // The keys must be committed for a clone to hold them. The -c settings let the commit work
        // on a machine with no git identity, and each command must exit with 0.
        ['git init -q -b master', 'git add .', 'git -c user.name=t -c user.email=t@localhost commit -q -m keys'].each {
            assertEquals(0, it.execute(null, repo).waitFor())
        }
    }

    /**
     * A non-empty target becomes the project property target. The options closure runs against
     * copper.options after repo is set, so it can override any option.
     */
    private Project build(String name, String plugin, String target = '', Closure options = {}) {
        String keys = repo.path
        Project project = Builds.android(new File(folder, name), plugin, {
            android {
                defaultConfig { applicationId 'com.example.shop' }
                flavorDimensions 'market'
                productFlavors { acme { dimension 'market' } }
            }
            copper.android.flavorDimensions = ['market']
            copper.options.repo = keys
            if (target) {
                ext.target = target
            }
            configure(copper.options, options)
        })
        // Evaluating runs the afterEvaluate hooks, including the Android plugin's variant
        // creation.
        project.evaluate()
        project
    }

    private List<String> flavors(String target, Closure options = {}) {
        // The folder count gives each call a fresh project: the first call sees only
        // AndroidDeviceKeys and builds p1, the next builds p2. Removing acme leaves only the key
        // flavors.
        build("p${folder.list().size()}", 'com.android.application', target, options).android.productFlavors*.name - 'acme'
    }

    @Test
    void makesSigningFlavorsFromKeys() {
        Project project = build('app', 'com.android.application', '') { system = true; showDebugKey = true }
        def android = project.android

        assertEquals(['market', 'product'], android.flavorDimensions)
        // betadebug exists only because showDebugKey is set and beta has a debug key. platform
        // exists only because system is true.
        assertEquals(['acme', 'alpha', 'beta', 'betadebug', 'platform'], android.productFlavors*.name)
        File clone = new File(folder, 'app/home/.norvodor/AndroidDeviceKeys')
        assertEquals(new File(clone, 'devices/alpha/alpha.jks'), android.signingConfigs.alpha.storeFile)
        assertEquals('a', android.productFlavors.alpha.signingConfig.keyAlias)
        assertEquals(new File(clone, 'devices/beta/debug.jks'), android.productFlavors.betadebug.signingConfig.storeFile)
        assertEquals('com.example.shop', android.productFlavors.alpha.manifestPlaceholders.sharedUserId as String)
        // The system key's placeholders hold only android.uid.system, whereas user keys share the
        // application id.
        assertEquals([sharedUserId: 'android.uid.system'], android.productFlavors.platform.manifestPlaceholders)
        assertEquals('.platform', android.productFlavors.platform.applicationIdSuffix)
        // The variant name joins the market flavor, then the key flavor, then the build type.
        assertTrue(android.applicationVariants*.name.contains('acmePlatformRelease'))
    }

    @Test
    void filtersKeysByTargetAndOptions() {
        // By default only user keys are kept.
        assertEquals(['alpha', 'beta'], flavors(''))
        assertEquals(['platform'], flavors('') { system = true; user = false })
        assertEquals(['alpha'], flavors('alpha'))
        assertEquals(['alpha', 'beta', 'platform'], flavors('all') { system = true })
        assertEquals(['alpha'], flavors('') { excludeTarget = ['b.*'] })
        // includeTarget brings beta back even though excludeTarget matches every key.
        assertEquals(['beta'], flavors('') { excludeTarget = ['.*']; includeTarget = ['beta'] })
        Exception unknown = assertThrows(Exception) { flavors('zeta') }
        // Gradle wraps the failure from evaluation, so the message is on the cause.
        assertEquals("Unknown target : 'zeta'", unknown.cause.message)
    }

    @Test
    void signsLibrariesOnlyWhenAsked() {
        // Without activateTargetsForLib a library gets no key flavors.
        assertEquals(['acme'], build('lib', 'com.android.library').android.productFlavors*.name)
        def android = build('signedLib', 'com.android.library', '') { system = true; activateTargetsForLib = true }.android
        assertEquals(['acme', 'alpha', 'beta', 'platform'], android.productFlavors*.name)
        // Even when signed, a library's system flavor gets no applicationId suffix.
        assertEquals(null, android.productFlavors.platform.applicationIdSuffix)
    }

    @Test
    void refusesProjectsWithoutExtensionsOrAndroid() {
        Project noPlugin = ProjectBuilder.builder().withProjectDir(new File(folder, 'noPlugin')).build()
        noPlugin.plugins.apply('com.android.application')
        // Applying Copper first, and then applying it without Android, must each fail with its own
        // message.
        Exception noExtensions = assertThrows(Exception) { noPlugin.plugins.apply('fr.norvodor.copper') }
        assertEquals('Copper extension plugin needs to be applied first', noExtensions.cause.message)
        Project bare = ProjectBuilder.builder().withProjectDir(new File(folder, 'bare')).build()
        bare.plugins.apply('fr.norvodor.copper-extensions')
        Exception noAndroid = assertThrows(Exception) { bare.plugins.apply('fr.norvodor.copper') }
        assertEquals('Android plugin needs to be applied first', noAndroid.cause.message)
    }
}
