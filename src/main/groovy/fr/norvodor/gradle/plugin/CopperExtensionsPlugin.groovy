/*
 * Registers a project-level "copper" extension, with nested option, Android and publication
 * settings and two named containers of repository settings, then fills those containers with
 * default repository entries. apply must run its steps in order: the credentials plugin first,
 * then the extensions, then the defaults. Each default entry takes its user and password from
 * project properties or stored credentials, falling back to an empty string.
 */
package fr.norvodor.gradle.plugin

import fr.norvodor.gradle.plugin.extensions.Android
import fr.norvodor.gradle.plugin.extensions.ArtiConfig
import fr.norvodor.gradle.plugin.extensions.Copper
import fr.norvodor.gradle.plugin.extensions.MavenConfig
import fr.norvodor.gradle.plugin.extensions.Options
import fr.norvodor.gradle.plugin.extensions.Publications
import nu.studer.gradle.credentials.CredentialsPlugin
import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * This plugin defines common configuration for all projects.
 * These configurations are:
 * - {@link Android}
 * - {@link ArtiConfig}
 * - {@link Copper}
 * - {@link MavenConfig}
 * - {@link Options}
 * - {@link Publications}
 *
 */
class CopperExtensionsPlugin implements Plugin<Project> {
    @Override
    void apply(Project project) {
        // Runs first because configureDefault reads project.credentials, which this plugin
        // supplies.
        applyPlugin(project, CredentialsPlugin)
        // Must precede configureDefault, which configures entries inside the copper.maven and
        // copper.arti containers created here.
        configureExtensions(project)
        configureDefault(project)
    }

    static void configureExtensions(Project project) {
        project.extensions.create("copper", Copper)
        // Nested under copper rather than the project, so build scripts reach them as
        // copper.options, copper.android and copper.publications.
        project.extensions.copper.extensions.create("options", Options)
        project.extensions.copper.extensions.create("android", Android)
        project.extensions.copper.extensions.create("publications", Publications)
        // Containers of named entries, so each block name inside copper.arti { } or copper.maven {
        // } (for example arti01) creates or configures the entry with that name.
        project.extensions.copper.extensions.arti = project.container(ArtiConfig)
        project.extensions.copper.extensions.maven = project.container(MavenConfig)
    }

    static void configureDefault(Project project) {

        // Lookup order: the artifactoryUser property wins, then artifactory_user (stringified),
        // else "". With only artifactory_user=bob set, userPrivate is "bob".
        String userPrivate = project.hasProperty("artifactoryUser") ? project.artifactoryUser : project.properties.containsKey("artifactory_user") ? project.properties.artifactory_user.toString() : ""
        String passwordPrivate = project.hasProperty("artifactoryPassword") ? project.artifactoryPassword : project.properties.containsKey("artifactory_password") ? project.properties.artifactory_password.toString() : ""

        // Checks artifactoryUser before public_arti_user, so when artifactoryUser is set, the
        // public and private entries share one user; passwords follow the same rule.
        String userPublic = project.hasProperty("artifactoryUser") ? project.artifactoryUser : project.properties.containsKey("public_arti_user") ? project.properties.public_arti_user.toString() : ""
        String passwordPublic = project.hasProperty("artifactoryPassword") ? project.artifactoryPassword : project.properties.containsKey("public_arti_password") ? project.properties.public_arti_password.toString() : ""

        // Three-level fallback: the nexusUser property, then the credentials store's nexus_user if
        // Groovy-truthy (not null or empty), then the nexus_user property, else "".
        String userNexus = project.hasProperty("nexusUser") ? project.nexusUser : project.credentials.nexus_user ? project.credentials.nexus_user : (project.properties.containsKey("nexus_user") ? project.properties.nexus_user.toString() : "")
        String passwordNexus = project.hasProperty("nexusPassword") ? project.nexusPassword : project.credentials.nexus_password ? project.credentials.nexus_password : (project.properties.containsKey("nexus_password") ? project.properties.nexus_password.toString() : "")

        // All three maven entries share the same user, password and base URL and differ only in
        // repository names; these are applied at plugin apply time, so later build-script
        // configuration of the same entry overrides them.
        project.copper.maven {
            // Default values if special repo is required
            nexus {
                user = userNexus
                password = passwordNexus
                url = "https://nexus.vendor.example/repository"
                libRepo = "libs-release-norvodor"
                appRepo = "apps-release-norvodor"
            }
            nexusSnapshot {
                user = userNexus
                password = passwordNexus
                url = "https://nexus.vendor.example/repository"
                libRepo = "libs-snapshot-norvodor"
                appRepo = "apps-snapshot-norvodor"
            }
            nexusPrivate {
                user = userNexus
                password = passwordNexus
                url = "https://nexus.vendor.example/repository"
                libRepo = "maven-internal-release"
                appRepo = "apps-release-norvodor"
            }
        }
        // The arti01 entries use the private credential pair and the artifactory entries the
        // public pair; each has a release and a snapshot variant.
        project.copper.arti {
            arti01 {
                user = userPrivate
                password = passwordPrivate
                url = "https://arti-01.vendor.example:8081/artifactory"
                libRepo = "libs-norvodor-local"
                appRepo = "apps-norvodor-local"
            }
            artifactory {
                user = userPublic
                password = passwordPublic
                url = "https://artifactory.vendor.example/artifactory"
                libRepo = "libs-release-norvodor"
                appRepo = "apps-release-norvodor"
            }
            arti01Snapshot {
                user = userPrivate
                password = passwordPrivate
                url = "https://arti-01.vendor.example:8081/artifactory"
                libRepo = "libs-snapshot-norvodor"
                appRepo = "apps-snapshot-norvodor"
            }
            artifactorySnapshot {
                user = userPublic
                password = passwordPublic
                url = "https://artifactory.vendor.example/artifactory"
                libRepo = "libs-snapshot-norvodor"
                appRepo = "apps-snapshot-norvodor"
            }
        }
    }

    /**
     * Applies the plugin only when the project does not already have it, so a project that applied
     * it earlier is left unchanged.
     */
    private static void applyPlugin(Project project, Class aClass) {
        if (!project.plugins.hasPlugin(aClass)) {
            project.plugins.apply(aClass)
        }
    }
}
