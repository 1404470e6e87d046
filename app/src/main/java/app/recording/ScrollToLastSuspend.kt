/*
 * A suspending scroll to the last card; the empty check avoids asking for index -1.
 */
package app.recording

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollToLastSuspend(private val items: List<TourCard>, private val state: LazyListState) {
    suspend fun runScrollToEnd() {
        if (items.isNotEmpty()) {
            state.animateScrollToItem(items.size - 1)
        }
    }
}
