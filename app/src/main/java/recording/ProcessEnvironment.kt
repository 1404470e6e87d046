/*
 * Prepares a child process's library search path before the process starts, choosing the variable
 * by operating system.
 */
package recording

import java.io.File

object ProcessEnvironment {
    /** Puts [workDir] and the library folder on the child's library path. */
    fun configure(processBuilder: ProcessBuilder, workDir: File) {
        val os = System.getProperty("os.name").lowercase()
        val variable = when {
            os.contains("windows") -> "PATH"
            os.contains("mac") -> "DYLD_LIBRARY_PATH"
            else -> "LD_LIBRARY_PATH"
        }
        val env = processBuilder.environment()
        // The work folder comes first, then the library folder, then any non-empty existing value.
        // On Linux with LD_LIBRARY_PATH=/opt/x the result is work:lib:/opt/x.
        val dirs = listOf(workDir.absolutePath, StoragePaths.libDir().absolutePath) +
            listOfNotNull(env[variable]?.takeIf { it.isNotEmpty() })
        env[variable] = dirs.joinToString(File.pathSeparator)
    }
}
