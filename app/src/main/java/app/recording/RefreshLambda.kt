package app.recording

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** Refreshes the account data. */
private class RefreshLambda(
    private val accountRepository: AccountRepository,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any exception from refresh() propagates to the coroutine running this lambda.
        accountRepository.refresh()
    }
}

/** Loads the account once, through [RefreshLambda]. */
suspend fun loadAccount(accountRepository: AccountRepository) = coroutineScope {
    RefreshLambda(accountRepository).invoke(this)
}
