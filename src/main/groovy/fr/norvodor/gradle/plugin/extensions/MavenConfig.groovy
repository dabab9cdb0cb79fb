/*
 * Holds a named set of credentials, a server URL and library and application repository names.
 */
package fr.norvodor.gradle.plugin.extensions

class MavenConfig {

    final String name
    String user
    String password
    String url
    String libRepo
    String appRepo

    /**
     * The name is final and set once here; the other fields start null.
     */
    MavenConfig( String name) {
        this.name = name
    }

    @Override
    String toString() {
        return "NexusConfig{" +
            "name='" + name + '\'' +
            ", user='" + user + '\'' +
            ", password='" + password + '\'' +
            ", url='" + url + '\'' +
            ", libRepo='" + libRepo + '\'' +
            ", appRepo='" + appRepo + '\'' +
            '}'
    }
}
