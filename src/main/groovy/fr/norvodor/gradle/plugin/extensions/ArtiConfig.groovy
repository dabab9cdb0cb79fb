/*
 * Holds a named set of credentials, a server URL and separate library and application repository
 * names.
 */
package fr.norvodor.gradle.plugin.extensions

class ArtiConfig {
    final String name
    String user
    String password
    String url
    @Deprecated
    String repo
    String libRepo
    String appRepo

    /**
     * Only the name is fixed here; the other fields stay null until set.
     */
    ArtiConfig(String name) {
        this.name = name
    }

    @Override
    String toString() {
        return "ArtiConfig{" +
            "name='" + name + '\'' +
            ", user='" + user + '\'' +
            ", password='" + password + '\'' +
            ", url='" + url + '\'' +
            ", libRepo='" + libRepo + '\'' +
            ", appRepo='" + appRepo + '\'' +
            '}'
    }
}
