/*
 * Holds the settings for one named signing key: store and key passwords, alias, key and debug key
 * files, and a type flag that is USER or SYSTEM.
 */
package fr.norvodor.gradle.plugin.secure

class KeyInfo {
    static final int USER = 0
    static final int SYSTEM = 1

    final String name
    String storePassword = ''
    String keyPassword = ''
    String keyAlias = ''
    File key
    File debugKey
    /**
     * Defaults to 0, which is USER; toString prints any value other than USER as 'system'.
     */
    int type

    KeyInfo(String name) {
        this.name = name
    }

    @Override
    public String toString() {
        return "KeyInfo{" +
                "name='" + name + '\'' +
                ", storePassword='" + storePassword + '\'' +
                ", keyPassword='" + keyPassword + '\'' +
                ", keyAlias='" + keyAlias + '\'' +
                ", key=" + key +
                ", debugKey=" + debugKey +
                ", type=" + (type == USER ? 'user' : 'system') +
                '}\n'
    }
}
