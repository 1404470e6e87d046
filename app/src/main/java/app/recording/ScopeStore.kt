/*
 * Follows the selected workspace id in the settings and keeps the matching Koin scope as a
 * StateFlow.
 */
package app.recording

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.koin.core.Koin
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/** The Koin scope of the workspace selected in the settings ("default" when none is). */
class ScopeStore(koin: Koin, settings: SettingsStore) {
    /**
     * The workspace id comes from StringPrefFlow. The flow starts eagerly on IO and holds null
     * until the settings are first read. getOrCreateScope returns the same scope for an id it has
     * seen before.
     */
    private val state: StateFlow<Scope?> = StringPrefFlow(settings.data)
        .map { id -> koin.getOrCreateScope(id ?: "default", named(AppModules.WORKSPACE)) }
        .stateIn(CoroutineScope(Dispatchers.IO), SharingStarted.Eagerly, null)

    fun state(): StateFlow<Scope?> = state
}
