/*
 * Lists the model files that local transcription and diarization load: the Whisper sizes, one
 * segmentation model and one embedding model. The settings keep a Whisper size by its id, which
 * fromName reads back.
 */
package app.recording

/** The models that local transcription uses. */
object ModelCatalog {
    /** Whisper model sizes: id, label and ggml file name. */
    enum class LocalModel(private val id: String, val label: String, private val file: String) {
        Tiny("tiny", "Whisper Tiny", "ggml-tiny.bin"),
        Base("base", "Whisper Base", "ggml-base.bin"),
        Small("small", "Whisper Small", "ggml-small.bin"),
        Medium("medium", "Whisper Medium", "ggml-medium.bin"),
        LargeV3Turbo("large-v3-turbo", "Whisper Large v3 Turbo", "ggml-large-v3-turbo.bin");

        fun modelId(): String = id

        fun fileName(): String = file

        /** The value that the settings store for this model. */
        fun storedValue(): String = id

        companion object {
            /**
             * Matches the id, not the entry name: fromName("large-v3-turbo") gives LargeV3Turbo,
             * while fromName("LargeV3Turbo") gives null.
             */
            fun fromName(name: String): LocalModel? = entries.firstOrNull { it.id == name }

            /**
             * Matches the label exactly, such as "Whisper Small", and gives null for anything
             * else.
             */
            fun fromLabel(label: String): LocalModel? = entries.firstOrNull { it.label == label }
        }
    }

    enum class SegmentationModel(private val file: String) {
        Pyannote30("segmentation-3.0.onnx");

        fun fileName(): String = file
    }

    enum class EmbeddingModel(private val file: String) {
        NemoTitanetLarge("nemo_en_titanet_large.onnx");

        fun fileName(): String = file
    }
}
