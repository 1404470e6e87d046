/*
 * Declares where the master key is kept and how it is read back later.
 */
package app.recording

/** Keeps the master encryption key. */
interface KeyVault {
    fun storeKey(value: String)

    /** The stored key, or null when none was stored. */
    fun loadKey(): String?
}
