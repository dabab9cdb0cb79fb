/*
 * Holds a project name and group, both empty strings by default.
 */
package fr.norvodor.gradle.plugin.extensions

class Copper {
    String projectName = ''
    String projectGroup = ''
}
