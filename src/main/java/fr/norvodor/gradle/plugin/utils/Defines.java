/*
 * Holds one public static constant, a bracketed tag string, needing no instance.
 */
package fr.norvodor.gradle.plugin.utils;

public class Defines {

    public static final String TAG = "[Acmetech]";
}
