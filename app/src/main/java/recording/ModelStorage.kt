/*
 * Finds the folder given for the LocalWhisper binary. When both are set, the system property wins
 * over the environment variable.
 */
package recording

import java.io.File

object ModelStorage {
    /**
     * The folder that holds the LocalWhisper binary, from the system property garvozo.modelDir or
     * the environment variable GARVOZO_MODEL_DIR; null when neither is set.
     */
    fun modelDir(): File? =
        (System.getProperty("garvozo.modelDir") ?: System.getenv("GARVOZO_MODEL_DIR"))?.let { File(it) }
}
