package app.recording

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

/** Requests an account refresh whenever the collected flag is true. */
private class RefreshFlagCollector(
    private val accountRepository: AccountRepository,
) : FlowCollector<Boolean> {
    /**
     * Every true value requests a refresh again; false values are ignored.
     */
    override suspend fun emit(value: Boolean) {
        if (value) {
            accountRepository.requestRefresh()
        }
    }
}

/** Refreshes the account whenever a workspace is selected while the account is loaded. */
suspend fun syncAccount(accountRepository: AccountRepository, settings: SettingsStore, engine: TranscriptionEngine) =
    StringPrefFlow(settings.data).map { it != null && engine.state.value.isAccountLoaded }
        .collect(RefreshFlagCollector(accountRepository))
