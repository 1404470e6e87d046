/*
 * Thin wrappers that start the background work; drainUploadQueue never returns normally, because
 * drain loops forever until it is cancelled or fails.
 */
package app.recording

import ai.garvozo.feature.record.service.WhisperRustService
import ai.garvozo.feature.record.upload.SystemAudioUploadQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The background work that AppWindow starts. */
fun initUploads(queue: SystemAudioUploadQueue) = queue.restore()

suspend fun drainUploadQueue(queue: SystemAudioUploadQueue) = queue.drain()

fun observeSession(store: SessionStore, scope: CoroutineScope) {
    scope.launch { store.observe() }
}

suspend fun bindNotifications(notifications: NotificationService) = notifications.bind()

/**
 * ensureRuntime creates folders and copies files, so it runs on the IO dispatcher.
 */
suspend fun initRecorder(engine: TranscriptionEngine) = withContext(Dispatchers.IO) {
    WhisperRustService.ensureRuntime()
}

/** A guest: the account is loaded, without cloud features. */
fun initAccount(engine: TranscriptionEngine) = engine.state.update {
    // update swaps the state atomically, so concurrent changes to other fields are not lost.
    it.copy(isAccountLoaded = true, isGuestMode = true, cloudEnabled = false)
}
