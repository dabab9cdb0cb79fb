/*
 * Runs a command through sh -c in a given directory, echoing the command and its combined output
 * to stdout, and returns the exit code.
 */
package fr.norvodor.gradle.plugin.utils

class Shell {
    /**
     * Execute a shell command from a specified working directory.<br>
     * Must be a <code>*nix</code> shell
     * @param command {@link String} shell command to execute
     * @param workingDir {@link File} workingDir : command being invoked into
     * @return {@link Integer} exit value of executed command:<br>
     * <ul>
     * <li>0 : Normal</li>
     * <li>Something else : Error(s) occurred</li>
     * </ul>
     */
    static def execute(String command, File workingDir) {
        println command
        def pb = new ProcessBuilder(addShellPrefix(command))
                .directory(workingDir)
                .redirectErrorStream(true)

        def process = pb.start()
        // Output is read to the end before waitFor, so a full pipe cannot stall the child; stderr
        // is already merged into it.
        process.inputStream.eachLine { println it }
        process.waitFor()

        return process.exitValue()
    }

    private static def addShellPrefix(String command) {
        // Passing the whole command as one argument lets sh handle pipes and redirections.
        def commandArray = new String[3]
        commandArray[0] = "sh"
        commandArray[1] = "-c"
        commandArray[2] = command
        commandArray
    }
}
