/*
 * Starts Copper as Gradle would for one project: it builds the project in the given folder with
 * ProjectBuilder, evaluates its build.gradle, then runs the named tasks after the tasks they
 * depend on. Arguments: <project folder> [-Pname=value ...] [task ...]
 */
import org.gradle.api.Task
import org.gradle.testfixtures.ProjectBuilder

File folder = new File(args[0]).canonicalFile
def project = ProjectBuilder.builder().withProjectDir(folder).withName(folder.name).build()
List<String> taskNames = []
args.drop(1).each { String argument ->
    if (argument.startsWith('-P')) {
        List<String> property = argument.substring(2).split('=', 2) as List
        project.ext.set(property[0], property[1])
    } else {
        taskNames.add(argument)
    }
}
project.evaluate()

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
int status = 0
try {
    taskNames.each { run(project.tasks.getByName(it)) }
} catch (Exception e) {
    e.printStackTrace()
    status = 1
}
// Gradle's own threads would keep the JVM alive.
System.exit(status)
