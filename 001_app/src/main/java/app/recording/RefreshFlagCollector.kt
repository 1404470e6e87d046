package app.recording

import kotlinx.coroutines.flow.FlowCollector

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
