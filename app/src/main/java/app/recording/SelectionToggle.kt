/*
 * Toggles an item's id in the shared selection list on click, or shows a snackbar when the item is
 * not selectable.
 */
package app.recording

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SelectionToggle(
    private val selected: Boolean,
    private val selectedIds: SnapshotStateList<String>,
    private val item: ItemSelection,
    private val selectable: Boolean,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val message: String,
) {
    fun onClick() {
        // Both flags are fixed when the object is built, and add does no duplicate check, so the
        // branch depends entirely on the selected value passed in.
        if (selected) {
            selectedIds.remove(item.id)
        } else if (selectable) {
            selectedIds.add(item.id)
        } else {
            // onClick cannot suspend, so the snackbar is launched in the given scope.
            scope.launch { snackbarHostState.showSnackbar(message) }
        }
    }
}
