/*
 * Resolved on every call, so a later change to the property takes effect; the folder is not
 * created here.
 */
package app.recording

import java.io.File

object AppDirs {
    /**
     * The app's data folder: the system property garvozo.dataDir, else the environment variable
     * GARVOZO_DATA_DIR, else ~/.garvozo.
     */
    fun dataDir(): File = File(
        System.getProperty("garvozo.dataDir") ?: System.getenv("GARVOZO_DATA_DIR")
            ?: File(System.getProperty("user.home"), ".garvozo").path,
    )
}
