package fr.norvodor.gradle.plugin

import org.gradle.api.Project
import org.gradle.api.tasks.javadoc.Javadoc
import org.gradle.testfixtures.ProjectBuilder

/**
 * Makes an Android project in a folder as a build script would: the Android plugin, the extensions
 * plugin, the copper settings, then Copper, with one Java source, with user.home in the folder so
 * that no test writes to the real one, and a keys repository that is a local folder.
 */
class Builds {
    static Project android(File folder, String androidPlugin, Closure settings) {
        File home = new File(folder, 'home')
        home.mkdirs()
        System.setProperty('user.home', home.path)
        File source = new File(folder, 'src/main/java/Greeting.java')
        source.parentFile.mkdirs()
        source.text = '/** Says hello. */\npublic class Greeting {\n}\n'
        Project project = ProjectBuilder.builder().withProjectDir(folder).withName(folder.name).build()
        project.plugins.apply(androidPlugin)
        project.plugins.apply('fr.norvodor.copper-extensions')
        project.copper.options.repo = new File(folder, 'AndroidDeviceKeys.git').path
        project.configure(project, settings)
        project.plugins.apply('fr.norvodor.copper')
        // The javadoc plugin links to online docs, which a machine without network can't fetch.
        project.tasks.withType(Javadoc).configureEach { it.doFirst { it.options.links = [] } }
        project
    }
}
