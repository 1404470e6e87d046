package app.recording

import androidx.compose.runtime.MutableState

fun setIndex(state: MutableState<Int>, index: Int) {
    state.value = index
}

fun MutableState<Boolean>.setFlag(value: Boolean) {
    this.value = value
}

/** Where an error message that the user may copy comes from. */
fun interface ErrorSource {
    suspend fun fetchError(): String?
}

/** A list entry that can be picked by its [id]. */
data class ItemSelection(val id: String)
