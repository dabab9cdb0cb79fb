/*
 * Turns the signing keys found by an AndroidKeysFolder into signing configs and product flavors of
 * an Android Gradle project. apply binds the project and logger, reads the optional "target"
 * property and loads the keys. With no keys it only sets the sharedUserId placeholder. Otherwise
 * it adds a "product" flavor dimension and filters the keys twice, by target pattern and then by
 * options. It builds one flavor per kept key, plus a debug-key flavor when enabled.
 */
package fr.norvodor.gradle.plugin.impl

import fr.norvodor.gradle.plugin.extensions.Options
import fr.norvodor.gradle.plugin.secure.AndroidKeysFolder
import fr.norvodor.gradle.plugin.secure.KeyInfo
import fr.norvodor.gradle.plugin.utils.Defines
import org.gradle.api.Project
import org.gradle.api.logging.Logger

/**
 * Create signing configurations depending on keys folder and options
 */
class AndroidSigningSetup {
    private static final String TAG = Defines.TAG
    /**
     * Appended to a key name for its debug-key flavor, so key "foo" gives flavor "foodebug".
     */
    private final String DEBUG_SUFFIX = "debug"
    final AndroidKeysFolder androidKeysFolder
    private String filterPattern
    Logger logger

    AndroidSigningSetup(AndroidKeysFolder androidKeysFolder) {
        this.androidKeysFolder = androidKeysFolder
    }

    void apply(Project project) {
        androidKeysFolder.project = project
        logger = project.logger
        // The logger and filterPattern fields are read by the filter methods, so they must be set
        // before createSigningConfig runs.
        filterPattern = getFilterPattern(project)
        List keyInfoList = androidKeysFolder.loadKeyInfoList()
        if (keyInfoList.size() == 0) {
            logger.info("${TAG} there are no keys")
            handleNoKeys(project)
        } else {
            // Append the "product" dimension to the configured flavor dimensions
            List dimensions = new ArrayList(project.copper.android.flavorDimensions)
            dimensions.add("product")
            // Converted to an array to pass the configured dimensions plus "product" as varargs.
            project.android.flavorDimensions(dimensions.toArray(new String[0]))
            createSigningConfig(project, keyInfoList)
        }
    }

    private void handleNoKeys(Project project) {
        project.android.defaultConfig {
            manifestPlaceholders = [sharedUserId: "${project.android.defaultConfig.applicationId}"]
        }
    }

    private void createSigningConfig(Project project, List<KeyInfo> keyInfoList) {
        logger.info("${TAG} createSigningConfig")
        // Cleared so the debug build type does not override the signing config each flavor sets.
        project.android.buildTypes.debug.signingConfig(null)

        // Get keyInfo list matching target
        keyInfoList = getFilteredListFromTarget(keyInfoList)
        logger.info("${TAG} filtered list from target : ${keyInfoList}")

        // The key list is non-empty here, so an empty result means the target pattern matched no
        // key name. For example, target "foo" with no key named "foo" fails the build, while "all"
        // never reaches this.
        if ((keyInfoList.size() == 0)
                && !filterPattern.empty) {
            throw new RuntimeException("Unknown target : '${filterPattern}'")
        }

        // Filter with parameters
        keyInfoList = getFilteredListFromOptions(project, keyInfoList)
        logger.info("${TAG} filtered list from options : ${keyInfoList}")

        // Create flavor for each key
        for (KeyInfo info : keyInfoList) {
            createProductFlavor(project, info, info.name, info.key)
            if (info.debugKey != null && project.copper.options.showDebugKey) {
                createProductFlavor(project, info, "${info.name}${DEBUG_SUFFIX}", info.debugKey)
            }
        }
    }

    /**
     * The same name is used for the signing config and the flavor, so getByName finds the config
     * just created.
     */
    def createProductFlavor(Project project, KeyInfo info, String name, File key) {

        logger.info("${TAG} createProductFlavor with ${info}")

        project.android.signingConfigs.create(name) {
            storeFile key
            storePassword info.storePassword
            keyAlias info.keyAlias
            keyPassword info.keyPassword
        }

        project.android.productFlavors.create(name) {
            dimension("product")
            signingConfig project.android.signingConfigs.getByName(name)
            if (info.type == KeyInfo.SYSTEM) {
                manifestPlaceholders = [sharedUserId: "android.uid.system"]
                if (project.plugins.hasPlugin('com.android.application') && project.copper.options.appendTargetOnApplicationId) {
                    // Only for system keys in an application module when enabled; key "foo" gets
                    // suffix ".foo".
                    applicationIdSuffix ".${name}"
                }
            } else {
                // Deferred until the build script is evaluated, so it reads the applicationId as
                // set by then.
                project.afterEvaluate {
                    println "shared user id is ${project.android.defaultConfig.applicationId}"
                    manifestPlaceholders = [sharedUserId: "${project.android.defaultConfig.applicationId}"]
                }
            }
        }
    }

    /**
     * Returns a list of key info filtered from the filter pattern
     *
     * @param keyInfoList key info full list
     * @return filtered list
     */
    List<KeyInfo> getFilteredListFromTarget(List<KeyInfo> keyInfoList) {
        logger.info("${TAG} getFilteredListFromTarget ${filterPattern}")
        if (filterPattern.empty || filterPattern == "all") {
            logger.info("no filter pattern")
            keyInfoList
        } else {
            // String.matches needs the whole name to match the regex, so "foo" does not keep
            // "foo2".
            keyInfoList.findAll { KeyInfo info -> info.name.matches(filterPattern) }
        }
    }

    /**
     * Filter the list according to options. System and user are basically used to keep or not system and user
     * key info. Then include and exclude patterns are applied.
     *
     * @param project instance
     * @param keyInfoList key info list to filter
     * @return filtered list
     */
    List<KeyInfo> getFilteredListFromOptions(Project project, List<KeyInfo> keyInfoList) {
        logger.info("${TAG} getFilteredListFromOptions")
        Options options = project.copper.options
        // A key is dropped unless its type is enabled. Exclude patterns only clear it when one
        // matches. A non-empty include list then decides alone: the key stays only if some include
        // pattern matches, overriding any exclude. For example, "x1" with exclude "x.*" and
        // include "x1" is kept; with no include list it would be dropped.
        keyInfoList.findAll { KeyInfo info ->
            boolean keep = false
            if (options.system && info.type == KeyInfo.SYSTEM) {
                logger.info("keep ${info.name} because it is system")
                keep = true
            }
            if (options.user && info.type == KeyInfo.USER) {
                logger.info("keep ${info.name} because it is user")
                keep = true
            }
            if (keep) {
                for (String pattern : options.excludeTarget) {
                    if (info.name.matches(pattern)) {
                        keep = false
                        logger.info("don't keep ${info.name} because of exclude pattern ${pattern}")
                        break
                    } else {
                        keep = true
                    }
                }

                for (String pattern : options.includeTarget) {
                    if (info.name.matches(pattern)) {
                        keep = true
                        logger.info("keep ${info.name} because of include pattern ${pattern}")
                        break
                    } else {
                        keep = false
                    }
                }
            }

            keep
        }
    }

    /**
     * Get target name pattern from project
     * @param project instance
     * @return target name pattern or empty string
     */
    private String getFilterPattern(Project project) {
        // Yields an empty string when no target property is given, which disables the target
        // filter.
        project.hasProperty("target") ? project.ext.target : ""
    }
}
