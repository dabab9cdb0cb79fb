/*
 * Stand-in for the Android Gradle plugin, which is not served here: the plugins
 * com.android.application (AppPlugin) and com.android.library (LibraryPlugin). Each adds the
 * extension "android" and, once the build script is evaluated, one variant for each combination
 * of product flavors (one per flavor dimension, in the dimensions' order) and build type. It adds
 * the configurations api and implementation. A variant's assemble task zips its Java sources into
 * its output file (.apk or .aar).
 */
package com.android.build.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.bundling.Zip

abstract class BasePlugin implements Plugin<Project> {
    abstract Class<? extends BaseExtension> getExtensionType()

    abstract String getExtension()

    @Override
    void apply(Project project) {
        project.plugins.apply(org.gradle.api.plugins.BasePlugin)
        project.configurations.create('api')
        project.configurations.create('implementation')
        BaseExtension android = project.extensions.create('android', extensionType, project)
        project.afterEvaluate {
            List<List<ProductFlavor>> flavorLists = android.flavorDimensions.collect { String dimension ->
                android.productFlavors.findAll { it.dimension == dimension }
            }
            List<List<ProductFlavor>> combinations = flavorLists ? flavorLists.combinations() : [[]]
            combinations.each { List<ProductFlavor> flavors ->
                android.buildTypes.each { BuildType buildType ->
                    android.variants.add(createVariant(project, flavors, buildType))
                }
            }
        }
    }

    Variant createVariant(Project project, List<ProductFlavor> flavors, BuildType buildType) {
        List<String> names = flavors*.name + buildType.name
        Variant variant = new Variant(name: names.head() + names.tail()*.capitalize().join(''), buildType: buildType, productFlavors: flavors)
        variant.variantData = [variantConfiguration: [buildType: buildType]]
        variant.sourceSets = (['main'] + names).collect { [name: it, java: [sourceFiles: project.fileTree("src/${it}/java")]] }
        def sources = project.files(variant.sourceSets*.java*.sourceFiles).asFileTree
        variant.javaCompile = [source: sources, classpath: project.files()]
        VariantOutput output = new VariantOutput(outputFileName: "${([project.name] + names).join('-')}.${extension}", directory: project.file("build/outputs/${extension}"))
        variant.outputs = project.objects.domainObjectSet(VariantOutput)
        variant.outputs.add(output)
        variant.assemble = project.tasks.create("assemble${variant.name.capitalize()}", Zip) {
            from sources
            destinationDirectory.set(output.directory)
            archiveFileName.set(project.provider { output.outputFileName })
        }
        variant
    }
}

class AppPlugin extends BasePlugin {
    Class<? extends BaseExtension> extensionType = AppExtension
    String extension = 'apk'
}

class LibraryPlugin extends BasePlugin {
    Class<? extends BaseExtension> extensionType = LibraryExtension
    String extension = 'aar'
}
