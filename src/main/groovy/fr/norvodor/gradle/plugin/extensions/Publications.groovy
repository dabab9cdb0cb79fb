/*
 * Holds the publication settings as plain fields and as closures that callers can override.
 * Callers evaluate the closures per build variant to decide whether to skip publishing, whether to
 * build javadoc and sources jars, and which artifactId to use. By default, debug builds are
 * skipped, javadoc is always made and sources never are. The string fields choose the artifactory
 * and maven configurations by name.
 */
package fr.norvodor.gradle.plugin.extensions

/**
 * Container for publications option
 */
class Publications {
    /**
     * A closure that can be used to add publication routines.
     * It has an argument: the publication object.
     */
    Closure publicationHook = {
        // Does nothing
    }

    /**
     * A closure that can be used to disable tasks related to a given variant. It has an argument: the variant object.
     */
    Closure skipForVariant = { variant ->
        // Disable for debug build
        variant.buildType.name == 'debug'
    }

    /**
     * A closure that can be used to disable javadoc jar creation for a given variant. It has an argument: the variant object.
     */
    Closure genJavadocForVariant = { variant ->
        // By default, supports all variants
        return true
    }

    /**
     * A closure that can be used to disable source set jar creation for a given variant. It has an argument: the variant object.
     */
    Closure genSourcesForVariant = { variant ->
        // By default, no source are exported
        return false
    }

    /**
     * A closure that can be used to change the artifactId for the specified variant.
     */
    Closure artifactIdHook = { String basename, variant ->
        if (variant.buildType.name == 'release') {
            // Release builds keep the bare base name, so a base of "lib" stays "lib".
            return basename
        } else {
            // Any other build type gets the variant name appended, so base "lib" with variant
            // "stagingDebug" becomes "lib-stagingDebug".
            return "${basename}-${variant.name}"
        }
    }

    /**
     * The artifactory configuration to use for library publication.
     */
    String artiConfig = "artifactory"

    /**
     * Whether or not to allow special project dependencies.
     */
    boolean allowProjectDependencies = false

    /**
     * The Maven configuration to use for maven publication.
     * By default this uses Nexus.
     */
    String mavenConfig = 'nexus'
}
