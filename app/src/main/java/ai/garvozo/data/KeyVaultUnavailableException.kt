package ai.garvozo.data

/** The OS key vault cannot be reached or read. */
class KeyVaultUnavailableException(message: String, cause: Throwable? = null) : Exception(message, cause)
