/*
 * Registers a sources Jar task for each Android variant, choosing application or library variants
 * by the applied plugin; with neither plugin, nothing is registered. Tasks are named from the
 * variant so getSourceExtractorTaskForVariant can find them later. The project field must be set
 * before any call.
 */
package fr.norvodor.gradle.plugin.tasks

import fr.norvodor.gradle.plugin.utils.Defines
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider
import org.gradle.jvm.tasks.Jar

class SourceExtractor {
    private static final String TAG = Defines.TAG

    public Project project

    void configureSourcesTasks() {
        if (project.plugins.hasPlugin('com.android.application')) {
            configureSourceTaskForVariant(project.android.applicationVariants)
        } else if (project.plugins.hasPlugin('com.android.library')) {
            configureSourceTaskForVariant(project.android.libraryVariants)
        }
    }

    void configureSourceTaskForVariant(variants) {
        // all also runs the closure for variants added after this call.
        variants.all { variant ->
            createAndroidSourceJarTask(variant)
        }
    }

    Task getSourceExtractorTaskForVariant(variant) {
        return project.tasks.getByName(getTaskNameFromVariant(variant))
    }

    static String getTaskNameFromVariant(variant) {
        // A variant named debug yields sourcesDebugJar.
        return "sources${variant.name.capitalize()}Jar"
    }

    private TaskProvider createAndroidSourceJarTask(variant) {
        String taskName = getTaskNameFromVariant(variant)
        project.logger.debug "$TAG create task $taskName for ${variant.name}"
        return project.tasks.register(taskName, Jar) {
            classifier = 'sources'
            appendix = "${variant.name}"
            // Collects the Java source files from every source set of the variant.
            variant.sourceSets.each {
                from it.java.sourceFiles
            }
        }
    }
}
