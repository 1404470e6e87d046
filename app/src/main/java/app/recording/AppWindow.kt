/*
 * Builds the desktop app's root UI: it starts Koin, pulls the shared services from the root scope,
 * launches the background start-up effects once, and opens the main window. Each recomposition
 * counts upload jobs whose status is PENDING, TRANSCRIBING, DIARIZING or UPLOADING, and reads the
 * recording state from the view model when one is resolved. Those two values decide whether a
 * close request quits at once or opens a confirmation dialog. For example, jobs with statuses
 * PENDING, DONE and UPLOADING give an active count of 2, so closing prompts even when nothing is
 * recording. The dialog then either hides itself or stops the recording and exits.
 */
package app.recording

import ai.garvozo.feature.record.upload.SystemAudioUploadQueue
import ai.garvozo.initialWindowSize
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.app_icon
import garvozo.composeapp.generated.resources.close_confirm_button
import garvozo.composeapp.generated.resources.close_confirm_jobs_suffix
import garvozo.composeapp.generated.resources.close_confirm_message
import garvozo.composeapp.generated.resources.close_confirm_recording_cloud_batch
import garvozo.composeapp.generated.resources.close_confirm_recording_cloud_stream
import garvozo.composeapp.generated.resources.close_confirm_recording_local
import garvozo.composeapp.generated.resources.close_confirm_title
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.koin.core.context.startKoin

/**
 * Holds one composable lambda that takes the ApplicationScope, so the close flow can call its
 * exitApplication.
 */
object AppWindow {

    /**
     * The composition root for the desktop app: the Koin bootstrap, the background effects,
     * the main window and its close-confirmation flow, for the [ApplicationScope] [scope].
     */
    val appContent: @Composable (ApplicationScope) -> Unit = { scope ->
        // Koin is started once and reused across recompositions.
        val koin = remember { startKoin { modules(AppModules.modules()) } }.koin
        val engine = remember { koin.scopeRegistry.rootScope.get<TranscriptionEngine>() }
        val repo = remember { koin.scopeRegistry.rootScope.get<UploadRepository>() }
        val settings = remember { koin.scopeRegistry.rootScope.get<SettingsStore>() }
        val accountRepo = remember { koin.scopeRegistry.rootScope.get<AccountRepository>() }
        val scopeStore = remember { koin.scopeRegistry.rootScope.get<ScopeStore>() }
        val sessionStore = remember { koin.scopeRegistry.rootScope.get<SessionStore>() }
        val uploadQueue = remember { koin.scopeRegistry.rootScope.get<SystemAudioUploadQueue>() }
        val notifications = remember { koin.scopeRegistry.rootScope.get<NotificationService>() }
        val accountScope by accountRepo.state().collectAsState()
        val workspaceScope by scopeStore.state().collectAsState()
        // The account scope wins; the workspace scope is the fallback.
        val recordingScope = accountScope ?: workspaceScope
        val vm = recordingScope?.let { rs -> remember(rs) { rs.get<RecordingViewModel>() } }
        // Composition-scoped coroutine scope, used to drive the shared SessionController.
        val compositionScope = rememberCoroutineScope()
        val controller = remember {
            // Remembered without keys, so the first engine and composition scope are kept for the
            // window's life; the controller's coroutines end when that scope is cancelled as the
            // composable leaves composition.
            SessionController(engine, compositionScope)
        }
        LaunchedEffect(sessionStore) { observeSession(sessionStore, compositionScope) }
        LaunchedEffect(uploadQueue) { drainUploadQueue(uploadQueue) }
        LaunchedEffect(notifications) { bindNotifications(notifications) }
        LaunchedEffect(Unit) { initUploads(uploadQueue) }
        LaunchedEffect(Unit) { initRecorder(engine) }
        LaunchedEffect(Unit) { initAccount(engine) }
        LaunchedEffect(Unit) { syncAccount(accountRepo, settings, engine) }
        LaunchedEffect(Unit) { loadAccount(accountRepo) }

        val desktopWindowSize = remember { initialWindowSize(1100, 800) }
        val windowState = rememberWindowState(
            position = WindowPosition.Aligned(Alignment.Center),
            width = desktopWindowSize.width.dp,
            height = desktopWindowSize.height.dp,
        )

        // Upload jobs that are still being worked on drive the close confirmation.
        val uploadJobs by repo.jobs().collectAsState()
        val activeStatuses = uploadJobs.map { it.status.name }
            .filter { it in listOf("PENDING", "TRANSCRIBING", "DIARIZING", "UPLOADING") }
        val activeCount = activeStatuses.size
        val uploadInFlight = activeCount > 0

        // Recording state, read directly off RecordingViewModel when a scope is available.
        val recordingState = vm?.state?.collectAsState()?.value
        val isRecording = recordingState?.isRecording ?: false
        val transcriptionMode = recordingState?.transcriptionMode
        val isRealtime = recordingState?.realtimeEnabled ?: false

        // Closing is confirmed while an upload or a recording is running.
        val hasInFlightWork = uploadInFlight || isRecording

        val closeDialogShown = remember { mutableStateOf(false) }
        val appIcon = painterResource(Res.drawable.app_icon)

        // Close request: show the confirmation while work is in flight, otherwise quit.
        val onCloseRequestHandler = {
            if (hasInFlightWork) {
                // The handler is rebuilt on every recomposition, so it sees the current job count
                // and recording state. Analytics failures are swallowed so they can never keep the
                // dialog from opening.
                try {
                    Analytics.track(
                        name = "app_close_prompted",
                        parameters = AnalyticsParams.build(
                            activeJobCount = activeCount,
                            isRecording = isRecording,
                            transcriptionMode = transcriptionMode?.name,
                            isRealtime = isRealtime,
                            jobStatuses = activeStatuses,
                        ),
                    )
                } catch (_: Throwable) {
                }
                // Setting this state recomposes the window content, where the flag makes the
                // ConfirmDialog appear.
                closeDialogShown.value = true
            } else {
                // Reached with zero active jobs and no recording (or no view model yet); the app
                // quits with no prompt and no analytics event.
                scope.exitApplication()
            }
        }

        Window(
            onCloseRequest = onCloseRequestHandler,
            state = windowState,
            title = "Quillnote",
            icon = appIcon,
            resizable = true,
        ) {
            // Passes the window object from the window scope to configureWindow once, when the
            // window content first composes.
            LaunchedEffect(Unit) { configureWindow(window) }

            AppTheme {
                // Collected inside the window so the content switches as the session state
                // changes.
                val shellState by sessionStore.state().collectAsState()
                // The safe cast turns any state other than UiState.Loaded into null, which picks
                // the fallback layout below.
                val loaded = shellState as? UiState.Loaded
                // A loaded session gets the header panel unless a recording is running.
                if (loaded != null && !isRecording) {
                    // Quitting from the header panel goes through the same close request, so
                    // jobs in flight are confirmed first.
                    HeaderPanel(
                        loaded = loaded,
                        onQuit = onCloseRequestHandler,
                    )
                } else {
                    // Fallback for a session that is not loaded or a recording that is running.
                    // Text sent from the input bar goes to the remembered SessionController along
                    // with its context.
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        // Own input bar above the zone content.
                        InputBar(onSend = { content, context -> controller.send(content, context) })
                        EmptyState()
                    }
                }

                // Quit-confirmation modal.
                if (closeDialogShown.value) {
                    // The recording part exists only while recording. Local mode is checked first,
                    // so a local recording never gets a cloud text; otherwise the realtime flag
                    // picks the stream text over the batch text.
                    val reprocessPart = if (isRecording) {
                        when {
                            transcriptionMode == TranscriptionMode.Local ->
                                stringResource(Res.string.close_confirm_recording_local)
                            isRealtime ->
                                stringResource(Res.string.close_confirm_recording_cloud_stream)
                            else ->
                                stringResource(Res.string.close_confirm_recording_cloud_batch)
                        }
                    } else {
                        null
                    }
                    // The jobs part is filled in with the active count through String.format.
                    val cloudJobsPart = when {
                        // No active upload jobs means no jobs text at all.
                        !uploadInFlight -> null
                        // While recording, the suffix form is used, since it follows the recording
                        // text. For example, a local recording with 2 active jobs gives the local
                        // text followed by the suffix formatted with 2.
                        isRecording ->
                            stringResource(Res.string.close_confirm_jobs_suffix).format(activeCount)
                        else ->
                            stringResource(Res.string.close_confirm_message).format(activeCount)
                    }
                    // Parts are joined with no separator, so any spacing has to come from the
                    // strings themselves. If all work ends while the dialog is open, both parts
                    // are null and the message is empty.
                    val message = listOfNotNull(reprocessPart, cloudJobsPart).joinToString("")
                    // Dismissing hides the dialog and stops nothing. The next close request checks
                    // again for work in flight.
                    fun dismissCloseDialog() {
                        // The app stays open; the running work goes on.
                        try {
                            // Sends the same fields as app_close_prompted, plus abandoned=false,
                            // added to the built parameters.
                            Analytics.track(
                                name = "app_close_resolved",
                                parameters = AnalyticsParams.build(
                                    activeJobCount = activeCount,
                                    isRecording = isRecording,
                                    transcriptionMode = transcriptionMode?.name,
                                    isRealtime = isRealtime,
                                    jobStatuses = activeStatuses,
                                ) + ("abandoned" to false),
                            )
                        } catch (_: Throwable) {
                        }
                        // Clearing the flag removes the dialog on the next recomposition.
                        closeDialogShown.value = false
                    }
                    // The order is: log the event, flush analytics, hide the dialog, stop any
                    // recording, then exit. Each analytics step has its own catch, so a failure
                    // there cannot stop the exit.
                    fun confirmCloseAndExit() {
                        try {
                            // Same payload as the dismiss event, but abandoned=true marks that the
                            // work in flight was given up.
                            Analytics.track(
                                name = "app_close_resolved",
                                parameters = AnalyticsParams.build(
                                    activeJobCount = activeCount,
                                    isRecording = isRecording,
                                    transcriptionMode = transcriptionMode?.name,
                                    isRealtime = isRealtime,
                                    jobStatuses = activeStatuses,
                                ) + ("abandoned" to true),
                            )
                        } catch (_: Throwable) {
                        }
                        try {
                            // The flush runs before exitApplication and after the resolution event
                            // is tracked.
                            Analytics.flush()
                        } catch (_: Throwable) {
                        }
                        // The dialog state is cleared before the recording is stopped and the app
                        // exits.
                        closeDialogShown.value = false
                        // Stop a running recording before quitting.
                        if (isRecording && vm != null) vm.stopRecording()
                        // Reached even when both analytics calls throw. Upload jobs are not
                        // cancelled here; only the recording is stopped first.
                        scope.exitApplication()
                    }

                    // Warning severity. Dismissing runs dismissCloseDialog and confirming runs
                    // confirmCloseAndExit; both are rebuilt each recomposition, so they log the
                    // current counts.
                    ConfirmDialog(
                        title = stringResource(Res.string.close_confirm_title),
                        message = message,
                        severity = DialogSeverity.Warning,
                        onDismiss = { dismissCloseDialog() },
                        onConfirm = { confirmCloseAndExit() },
                        confirmLabel = stringResource(Res.string.close_confirm_button),
                    )
                }
            }
        }
    }
}
