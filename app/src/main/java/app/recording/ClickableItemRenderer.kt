/*
 * Renders the entry at a given index of items as a pill-shaped, clickable Surface, handing click
 * handling to an ItemClickAction and the row's content to LabelRowContent.
 */
package app.recording

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

// Renders one list item as a rounded, clickable surface
internal class ClickableItemRenderer(
    private val items: List<LabelItem>,
    private val coroutineScope: CoroutineScope,
    private val labels: Map<String, Int>,
    private val listState: LazyListState,
    private val selectedItem: MutableState<String?>
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so callers must pass indices from a list of the same
        // size.
        val item = items[index]

        // The Int overload takes a percent of the smaller side, so 50 gives fully rounded ends.
        val shape = RoundedCornerShape(50)
        val containerColor = ItemColors.containerColor()

        // The action is rebuilt only when one of these four keys changes; selectedItem is not a
        // key.
        val clickAction = remember(coroutineScope, item, labels, listState) {
            ItemClickAction(
                coroutineScope = coroutineScope,
                item = item,
                labels = labels,
                selectedItem = selectedItem,
                listState = listState
            )
        }

        val rowContent = LabelRowContent(item)

        Surface(
            modifier = Modifier.clickable(onClick = clickAction),
            shape = shape,
            color = containerColor,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            border = null
        ) {
            rowContent.renderLabelRow()
        }
    }
}
