/*
 * Stand-in for the Android Gradle plugin's "android" extension and variant model, with only the
 * members that Copper and the javadoc plugin use.
 */
package com.android.build.gradle

import org.gradle.api.DomainObjectSet
import org.gradle.api.NamedDomainObjectContainer
import org.gradle.api.Project

import javax.inject.Inject

class BaseExtension {
    final ProductFlavor defaultConfig
    final NamedDomainObjectContainer<BuildType> buildTypes
    final NamedDomainObjectContainer<SigningConfig> signingConfigs
    final NamedDomainObjectContainer<ProductFlavor> productFlavors
    final DomainObjectSet<Variant> variants
    /**
     * This stub keeps a fixed empty list, whereas the Android plugin's bootClasspath lists the
     * android.jar of the compile SDK.
     */
    final List<File> bootClasspath = []
    List<String> flavorDimensions = []
    private final Project project

    BaseExtension(Project project) {
        this.project = project
        defaultConfig = project.objects.newInstance(ProductFlavor, 'main')
        buildTypes = project.container(BuildType)
        buildTypes.create('debug')
        buildTypes.create('release')
        signingConfigs = project.container(SigningConfig)
        productFlavors = project.container(ProductFlavor)
        variants = project.objects.domainObjectSet(Variant)
    }

    void defaultConfig(Closure closure) {
        project.configure(defaultConfig, closure)
    }

    void buildTypes(Closure closure) {
        buildTypes.configure(closure)
    }

    void signingConfigs(Closure closure) {
        signingConfigs.configure(closure)
    }

    void productFlavors(Closure closure) {
        productFlavors.configure(closure)
    }

    void flavorDimensions(String... dimensions) {
        flavorDimensions = dimensions as List
    }
}

class AppExtension extends BaseExtension {
    AppExtension(Project project) {
        super(project)
    }

    DomainObjectSet<Variant> getApplicationVariants() {
        variants
    }
}

class LibraryExtension extends BaseExtension {
    LibraryExtension(Project project) {
        super(project)
    }

    DomainObjectSet<Variant> getLibraryVariants() {
        variants
    }
}

/**
 * Lets a build script set a property in the DSL's form: dimension 'market'.
 */
class DslObject {
    /**
     * The Android plugin's DSL objects have their own setter methods, whereas this stub accepts a
     * one-argument call for any existing property and throws for anything else.
     */
    def methodMissing(String name, args) {
        if (args.size() != 1 || !hasProperty(name)) {
            throw new MissingMethodException(name, getClass(), args)
        }
        setProperty(name, args[0])
    }
}

class ProductFlavor extends DslObject {
    final String name
    String dimension
    String applicationId
    String applicationIdSuffix
    String versionName
    Map<String, Object> manifestPlaceholders = [:]
    SigningConfig signingConfig

    @Inject
    ProductFlavor(String name) {
        this.name = name
    }
}

class BuildType extends DslObject {
    final String name
    SigningConfig signingConfig

    BuildType(String name) {
        this.name = name
    }
}

class SigningConfig extends DslObject {
    final String name
    File storeFile
    String storePassword
    String keyAlias
    String keyPassword

    SigningConfig(String name) {
        this.name = name
    }
}

class Variant {
    String name
    BuildType buildType
    List<ProductFlavor> productFlavors
    List<Map> sourceSets
    Map variantData
    Map javaCompile
    DomainObjectSet<VariantOutput> outputs
    def assemble

    Map getJavaCompiler() {
        javaCompile
    }
}

class VariantOutput {
    File directory
    String outputFileName

    File getOutputFile() {
        new File(directory, outputFileName)
    }
}
