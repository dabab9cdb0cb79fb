/*
 * Starts Copper as Gradle would for one project: it builds the project in the given folder with
 * ProjectBuilder, evaluates its build.gradle, then runs the named tasks after the tasks they
 * depend on. Arguments: <project folder> [-Pname=value ...] [task ...]
 */
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.testfixtures.ProjectBuilder

class Example {
    static void main(String[] args) {
        File folder = new File(args[0]).canonicalFile
        Project project = ProjectBuilder.builder().withProjectDir(folder).withName(folder.name).build()
        List<String> taskNames = []
        args.drop(1).each { String argument ->
            if (argument.startsWith('-P')) {
                List<String> property = argument.substring(2).split('=', 2) as List
                project.ext.set(property[0], property[1])
            } else {
                taskNames.add(argument)
            }
        }
        int status = 0
        try {
            project.evaluate()
            runTasks(project, taskNames)
        } catch (Exception e) {
            e.printStackTrace()
            status = 1
        }
        // Gradle's own threads would keep the JVM alive.
        System.exit(status)
    }

    /**
     * Runs each named task after the tasks it depends on, each task once.
     */
    static void runTasks(Project project, List<String> taskNames) {
        Set<Task> started = []
        Closure run
        run = { Task task ->
            if (started.add(task)) {
                task.taskDependencies.getDependencies(task).each(run)
                println "> Task ${task.path}"
                task.outputs.files*.parentFile*.mkdirs()
                task.actions.each { it.execute(task) }
            }
        }
        taskNames.each { run(project.tasks.getByName(it)) }
    }
}
