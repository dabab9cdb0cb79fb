/*
 * Reads the clone of the keys repository. Each folder, at any depth, that holds a key.properties
 * file is one key named after that folder. The file gives storePassword, keyPassword, keyAlias,
 * key and the optional debugKey (file names relative to that folder) and type (system or user;
 * user when absent).
 */
package fr.norvodor.gradle.plugin.secure

import groovy.io.FileType

class KeyWalker {
    static final String KEY_PROPERTIES = "key.properties"

    static List<KeyInfo> scan(File repo) {
        List<KeyInfo> keyInfoList = []
        repo.eachFileRecurse(FileType.FILES) { File file ->
            if (file.name == KEY_PROPERTIES) {
                Properties properties = new Properties()
                file.withInputStream { properties.load(it) }
                File folder = file.parentFile
                KeyInfo info = new KeyInfo(folder.name)
                info.storePassword = properties.getProperty('storePassword', '')
                info.keyPassword = properties.getProperty('keyPassword', '')
                info.keyAlias = properties.getProperty('keyAlias', '')
                info.key = new File(folder, properties.getProperty('key'))
                if (properties.getProperty('debugKey')) {
                    info.debugKey = new File(folder, properties.getProperty('debugKey'))
                }
                info.type = properties.getProperty('type') == 'system' ? KeyInfo.SYSTEM : KeyInfo.USER
                keyInfoList.add(info)
            }
        }
        return keyInfoList
    }
}
