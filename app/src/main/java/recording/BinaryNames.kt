/*
 * Picks the native binary's file name, adding .exe only on Windows.
 */
package recording

object BinaryNames {
    /** The LocalWhisper binary's file name on this system. */
    fun binaryName(): String =
        if (System.getProperty("os.name").lowercase().contains("windows")) "LocalWhisper.exe" else "LocalWhisper"
}
