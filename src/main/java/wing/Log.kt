package wing

import org.gradle.api.Project

/** Logs msg at Gradle's lifecycle level. */
fun Project.log(msg: String) = logger.lifecycle(msg)

/** The text wrapped in an ANSI colour. */
val String.red get() = "\u001B[31m$this\u001B[0m"
/**
 * Each colour ends with the reset code, so later output prints in the default colour.
 */
val String.purple get() = "\u001B[35m$this\u001B[0m"
val String.lightRed get() = "\u001B[91m$this\u001B[0m"
