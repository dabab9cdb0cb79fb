/*
 * Holds a list of flavor dimension names, empty by default.
 */
package fr.norvodor.gradle.plugin.extensions

class Android {
    List<String> flavorDimensions = []
}
