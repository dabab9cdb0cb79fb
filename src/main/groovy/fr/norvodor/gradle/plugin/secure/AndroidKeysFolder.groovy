/*
 * Keeps a local git clone of a keys repository in a hidden folder under the given home directory,
 * and lists the key entries found in it. loadKeyInfoList calls updateRepo, which clones with the
 * branch and repo read from the project's copper options, so project must be set before a first
 * clone.
 */
package fr.norvodor.gradle.plugin.secure

import fr.norvodor.gradle.plugin.utils.Shell

import org.gradle.api.Project

class AndroidKeysFolder {
    private final static String NORVODOR_NAME = ".norvodor"
    private final static String REPO_NAME = "AndroidDeviceKeys"

    Project project

    String getBranch() {
        return project.copper.options.branch
    }

    String getRepo() {
        return project.copper.options.repo
    }

    private final File home

    AndroidKeysFolder(File home) {
        this.home = home
    }

    File getNorvodorFolder() {
        File folder = new File(home, NORVODOR_NAME)

        if (folder.exists() && folder.isDirectory()) {
            return folder
        }

        // A plain file with that name is removed so that mkdir can create the directory.
        if (folder.exists()) {
            folder.delete()
        }

        folder.mkdir()

        return folder
    }

    File updateRepo() {
        File repoRoot = getNorvodorFolder()
        File repoDir = new File(repoRoot, REPO_NAME)

        try {
            if (repoDir.exists() && repoDir.isDirectory()) {
                // Update the existing clone in the background
                new Thread({
                    // The pull runs asynchronously, so the scan may read the clone as it was
                    // before the pull finishes.
                    Shell.execute("git pull", repoDir)
                }).start()
            } else {
                Shell.execute("git clone -b ${branch} ${repo}", repoRoot)
            }
        } catch(Exception e) {
            e.printStackTrace()
        }

        return repoDir
    }

    List<KeyInfo> loadKeyInfoList() {
        List keyInfoList = []

        File repo = updateRepo()

        if (repo.isDirectory()) {
            keyInfoList = KeyWalker.scan(repo)
        }

        // The list is sorted by name, and it stays empty when no clone directory exists.
        return keyInfoList.sort { it.name }
    }
}
