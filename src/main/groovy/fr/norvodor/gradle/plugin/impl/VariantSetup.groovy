/*
 * Renames Android variant output files, either through a hook closure set in the project's copper
 * options or from a name built out of project name, flavors, build type and version.
 * computeFileName builds that default name.
 */
package fr.norvodor.gradle.plugin.impl

import fr.norvodor.gradle.plugin.utils.Defines
import fr.norvodor.gradle.utils.FilenameUtils
import org.gradle.api.Project

/**
 * Some variant setups
 */
class VariantSetup {
    private static final String TAG = Defines.TAG

    static void changeVariantOutputName(Project project, variants) {
        // Without a hook, output names are left as they are.
        if (!project.copper.options.outputNameHook) {
            return
        }
        // all also runs the closure for variants added later.
        variants.all { variant ->
            variant.outputs.all { output ->
                def ret = project.copper.options.outputNameHook(project, variant, output)
                // A null from the hook keeps the current file name.
                if (ret != null) {
                    outputFileName = ret
                    return ret
                }

                return null
            }
        }
    }

    static String getProjectName(Project project) {
        return project.copper.projectName ? project.copper.projectName : project.getName()
    }

    static String computeFileName(Project project, variant, output) {
        project.logger.info("$TAG Output $output")
        String buildType = variant.variantData.variantConfiguration.buildType.name
        String ext = FilenameUtils.getExtension("${output.outputFile}")
        String flavors = ""
        if (variant.productFlavors.size() > 0) {
            flavors = "-${variant.productFlavors.collect { it.name }.join('-')}"
        }
        // Release builds get no build-type suffix.
        if (buildType == 'release') {
            buildType = ""
        } else {
            buildType = "-$buildType"
        }

        // For project app, flavors demo and eu, debug, version 1.2 and an apk output, this gives
        // app-demo-eu-debug-1.2.apk.
        def ret = "${getProjectName(project)}${flavors}${buildType}-${project.android.defaultConfig.versionName}.$ext"

        project.logger.info("$TAG ${getProjectName(project)} output : ${ret}")
        ret
    }
}
