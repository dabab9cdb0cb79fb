/*
 * Collects the Gradle tasks that package a build variant's documentation into jars. The javadoc
 * jar task is looked up by the name the javadoc generation helper gives for the variant. When the
 * Dokka plugin is applied, a Jar task built from Dokka's javadoc output is added. The project
 * field must be set before either method is called.
 */
package fr.norvodor.gradle.plugin.tasks

import com.vanniktech.android.javadoc.Generation
import fr.norvodor.gradle.plugin.utils.Defines
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider
import org.gradle.api.tasks.bundling.Jar
import org.jetbrains.dokka.gradle.DokkaPlugin

/**
 * DocExtractor class.
 *
 * Generate a jar file that contains generated doc
 *
 */
class DocExtractor {
    private static final String TAG = Defines.TAG
    Project project

    /**
     * Get list of tasks that generates doc
     *
     * @param variant build variant
     * @return javadoc jar task, plus the dokka jar task when Dokka is applied
     */
    List<Task> getDocJarTasksForVariant(def variant) {
        def tasks = []
        tasks.add(project.tasks.getByName(Generation.genJavadocJarTaskName(project, variant)))
        if (project.plugins.hasPlugin(DokkaPlugin)) {
            // Get dokka jar task for kotlin project
            tasks.add(getDokkaJarTaskForVariant(variant))
        }
        return tasks
    }

    /**
     * Get dokka jar task
     *
     * @param variant build variant
     * @return Task
     */
    Task getDokkaJarTaskForVariant(def variant) {
        def ret
        try {
            // The task name is fixed and not tied to the variant, so a second call registers a
            // name Gradle already holds, fails, and falls into the catch.
            TaskProvider provider = project.tasks.register("dokkaJar", Jar) {
                classifier = "dokka"
                from("${project.dokkaJavadoc.outputDirectory}")
            }
            provider.configure {
                dependsOn(project.dokkaJavadoc)
            }
            ret = provider.get()
        } catch (Exception e) {
            // Registration failed, fall back to the dokka task itself
            project.logger.info("${TAG} ${e}")
            // findByName returns null when no such task exists.
            ret = project.tasks.findByName("dokkaJavadoc")
        }

        return ret
    }
}
