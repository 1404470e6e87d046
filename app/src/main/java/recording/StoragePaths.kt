/*
 * Fixes where the binary runs and where its models live, both under the data folder.
 */
package recording

import app.recording.AppDirs
import java.io.File

object StoragePaths {
    /** Where the LocalWhisper binary is run from. */
    fun workDir(): File = File(AppDirs.dataDir(), "whisper")

    /** Where the whisper and diarization models live. */
    fun libDir(): File = File(workDir(), "lib")
}
