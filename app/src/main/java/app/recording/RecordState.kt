/*
 * Holds one immutable snapshot of recording-related state: the recording lifecycle flags,
 * transcription mode and audio source with device lists and selections, transcript segments and
 * detections, partial-summary settings and timing, credit and plan figures, and account flags. The
 * defaults describe a fresh state: not recording, local transcription, system audio, summary on,
 * every list and map empty, and every nullable value absent.
 */
package app.recording

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.history.data.PartialSummaryDto
import app.recording.ModelCatalog.LocalModel

/**
 * Because this is a data class, equality compares every field structurally, lists and maps
 * included, and changes are made through the generated copy with named arguments. A new field
 * therefore needs a default so existing constructions still compile. Null in the credit, estimate
 * and interval fields is distinct from zero, so readers must handle both cases.
 */
data class RecordState(
    val isRecording: Boolean = false,
    val isPreparingEnvironment: Boolean = false,
    val transcriptionMode: TranscriptionMode = TranscriptionMode.Local,
    val audioSource: AudioSource = AudioSource.System,
    val realtimeEnabled: Boolean = false,
    val keywordSearchEnabled: Boolean = false,
    val summaryEnabled: Boolean = true,
    val transcripts: List<TranscriptSegmentDto> = emptyList(),
    val detections: List<Detection> = emptyList(),
    val snackbarMessage: SnackbarMessage? = null,
    val availableMicrophones: List<AudioDevice> = emptyList(),
    val availableSystemDevices: List<AudioDevice> = emptyList(),
    val selectedMicDeviceId: String? = null,
    val selectedSystemDeviceId: String? = null,
    val dontShowAudioWarning: Boolean = false,
    val dontShowMacDndWarning: Boolean = false,
    val showScreenRecordingPermissionDialog: Boolean = false,
    val recordingConsentDontAskAgain: Boolean = false,
    val isMicTestWindowOpen: Boolean = false,
    val isSystemMac: Boolean = false,
    val speakerOverrides: Map<Int, String> = emptyMap(),
    val partialSummaries: List<PartialSummaryDto> = emptyList(),
    val partialSummariesEnabled: Boolean = false,
    val lastPartialGeneratedAtMs: Long? = null,
    val isGeneratingPartial: Boolean = false,
    val partialIntervalSeconds: Long? = null,
    val contextSummaryLanguage: String? = null,
    val finalSummaryLanguage: String? = null,
    val selectedLocalModel: LocalModel = LocalModel.Base,
    val creditsAvailable: Int? = null,
    val creditsLimit: Int? = null,
    val creditsConsumed: Int? = null,
    val isUnlimitedCredits: Boolean = false,
    val featureCosts: Map<String, Int> = emptyMap(),
    val planMaxSessionSeconds: Int? = null,
    val streamEstimateMinutes: Int? = null,
    val batchEstimateMinutes: Int? = null,
    val docsEstimateRemaining: Int? = null,
    val summariesEstimateRemaining: Int? = null,
    val isStopping: Boolean = false,
    val isPremium: Boolean = false,
    val cloudEnabled: Boolean = false,
    val isAccountLoaded: Boolean = false,
    val isGuestMode: Boolean = false,
    val autoFinalizedReason: String? = null,
    val autoFinalizedDurationSeconds: Long? = null,
)
