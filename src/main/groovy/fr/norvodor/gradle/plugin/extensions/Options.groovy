/*
 * Holds option flags with defaults, target include and exclude lists, a naming hook and a
 * repository with branch.
 */
package fr.norvodor.gradle.plugin.extensions

class Options {
    boolean system = false
    boolean user = true
    List<String> includeTarget = []
    List<String> excludeTarget = []
    boolean showDebugKey = false
    boolean appendTargetOnApplicationId = true
    boolean activateTargetsForLib = false
    @Deprecated
    Closure outputNameHook = { project, variant, output -> return null }
    String repo = 'git@gitlab.example:Confidential/AndroidDeviceKeys.git'
    String branch = 'master'
}
