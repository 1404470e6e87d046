/*
 * Keeps one master key in the operating-system keyring under a fixed service and account name.
 * Once a key has been written or read, a marker file is created under baseDir. loadKey uses that
 * marker to tell a key that was never created (null) from one that existed before but is now
 * absent (exception).
 */
package app.recording

import ai.garvozo.data.KeyVaultUnavailableException
import com.github.javakeyring.Keyring
import com.github.javakeyring.PasswordAccessException
import java.io.File

class OsKeyVault(private val baseDir: File = AppDirs.dataDir()) : KeyVault {
    /**
     * Created lazily, so constructing the vault never touches the keyring; the first store or load
     * does.
     */
    private val keyring by lazy { Keyring.create() }
    private val serviceName = "ai.garvozo.app"
    private val accountName = "master_encryption_key"

    private fun initMarkerFile(): File = File(baseDir, ".vault_initialized")

    override fun storeKey(value: String) {
        try {
            keyring.setPassword(serviceName, accountName, value)
        } catch (e: Exception) {
            throw KeyVaultUnavailableException("cannot write to the OS key vault", e)
        }

        // Reached only after the keyring write succeeds, so a failed store never creates the
        // marker.
        markInitialized()
    }

    override fun loadKey(): String? {
        return try {
            val key = keyring.getPassword(serviceName, accountName)
            if (key != null) markInitialized()
            key
        } catch (e: PasswordAccessException) {
            resolveAbsentKey(initMarkerFile().exists(), e)
        } catch (e: Exception) {
            throw KeyVaultUnavailableException("cannot read from the OS key vault", e)
        }
    }

    private fun markInitialized() {
        // Marker errors are swallowed, so a file-system failure never fails a key store or load.
        runCatching {
            if (!initMarkerFile().exists()) {
                baseDir.mkdirs()
                initMarkerFile().writeText("1")
            }
        }
    }

    /** Throws when a key was stored before, so an absent key is never treated as missing and regenerated. */
    fun resolveAbsentKey(createdBefore: Boolean, cause: Throwable): String? {
        if (createdBefore) {
            throw KeyVaultUnavailableException(
                "OS key vault reports the master key absent, but it was created before — treating as unreadable, NOT regenerating",
                cause)
        }
        return null
    }
}
