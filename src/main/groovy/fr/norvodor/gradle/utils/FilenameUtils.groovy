/*
 * File name helpers.
 */
package fr.norvodor.gradle.utils

class FilenameUtils {
    /**
     * @return the part of the file name after its last dot, or "" when there is none
     */
    static String getExtension(String fileName) {
        String name = new File(fileName).name
        int dot = name.lastIndexOf('.')
        return dot < 0 ? "" : name.substring(dot + 1)
    }
}
