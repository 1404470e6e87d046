/*
 * Small helpers that write a value into a Compose MutableState.
 */
package app.recording

import androidx.compose.runtime.MutableState

fun setIndex(state: MutableState<Int>, index: Int) {
    state.value = index
}

fun MutableState<Boolean>.setFlag(value: Boolean) {
    this.value = value
}
