/*
 * Holds the account scope in a StateFlow that starts at null; refresh and requestRefresh only set
 * null again, and a StateFlow does not re-emit an equal value, so collectors see no change.
 */
package app.recording

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.scope.Scope

/**
 * The signed-in account's Koin scope; null for a guest. Sign-in is not part of this build and no
 * sign-in service exists here, so no account is ever found and the app runs as a guest.
 */
class AccountRepository {
    private val state = MutableStateFlow<Scope?>(null)

    fun state(): StateFlow<Scope?> = state

    /** Looks up the signed-in account: there is none, so the state stays null. */
    suspend fun refresh() {
        state.value = null
    }

    suspend fun requestRefresh() = refresh()
}
