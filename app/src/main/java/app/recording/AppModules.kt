/*
 * One Koin module: each singleton resolves its constructor arguments by type through get(), and
 * each of the two named scopes gets its own RecordingViewModel.
 */
package app.recording

import ai.garvozo.feature.record.upload.SystemAudioUploadQueue
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

object AppModules {
    /** Scope names: a workspace's scope and a signed-in account's scope. */
    const val WORKSPACE = "workspace"
    const val ACCOUNT = "account"

    fun modules(): List<Module> = listOf(
        module {
            single { SettingsStore() }
            single { UploadRepository() }
            single { TranscriptionEngine(get(), get()) }
            single { SessionStore(get()) }
            single { AccountRepository() }
            single { ScopeStore(getKoin(), get()) }
            single { SystemAudioUploadQueue(get(), get()) }
            single { NotificationService(get()) }
            // A scoped definition gives one RecordingViewModel per open scope instance, dropped
            // when that scope closes.
            scope(named(WORKSPACE)) { scoped { RecordingViewModel(get()) } }
            scope(named(ACCOUNT)) { scoped { RecordingViewModel(get()) } }
        },
    )
}
