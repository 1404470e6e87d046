/*
 * Builds the feature tour from TourDefinitions.tourItems. Each card becomes a chip whose badge is
 * its 1-based position, and the chosen card's id lives in remembered state. ItemClickAction sets
 * that id and scrolls the row to the chip. Below the row, the picked card's title and body appear,
 * or a hint while nothing matches.
 */
package app.recording

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.tour_hint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

enum class ChipShape { Pill, Circle }

/** One card of the feature tour. */
data class TourCard(val id: String, val title: StringResource, val body: StringResource, val chipShape: ChipShape)

/** A chip's label and its badge. */
data class LabelItem(val id: String, val text: String, val badge: String)

@Composable
fun LabelBadgeContent(item: LabelItem) {
    /**
     * The badge is padded 6 dp on each side and tinted with the theme's primary colour.
     */
    Text(
        text = item.badge,
        modifier = Modifier.padding(horizontal = 6.dp),
        style = MaterialTheme.typography.labelSmall,
        color = AppColors.tint(),
    )
}

/** Selects [item]'s id in [selectedItem] and scrolls to its index in [labels] (id to index). */
internal class ItemClickAction(
    private val coroutineScope: CoroutineScope,
    private val item: LabelItem,
    private val labels: Map<String, Int>,
    private val selectedItem: MutableState<String?>,
    private val listState: LazyListState,
) : () -> Unit {
    override fun invoke() {
        selectedItem.value = item.id
        // The id is selected even when labels lacks it; only the scroll is skipped.
        val index = labels[item.id] ?: return
        coroutineScope.launch { listState.animateScrollToItem(index) }
    }
}

/** The feature tour: a row of chips, one per tour card, and the picked card below. */
@Composable
fun EmptyState() {
    val cards = TourDefinitions.tourItems
    // Rebuilt on every composition, because stringResource is composable and cannot run inside
    // remember; the third card gets badge 3.
    val items = cards.mapIndexed { index, card -> LabelItem(card.id, stringResource(card.title), "${index + 1}") }
    // Kept across recompositions and in card order, so an index here is also the chip's position
    // in the row. With a repeated id, toMap keeps the last index while the lookup below finds the
    // first card.
    val labels = remember { cards.mapIndexed { index, card -> card.id to index }.toMap() }
    val selected = remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    // Created anew on each composition with the current items and state.
    val renderer = ClickableItemRenderer(items, rememberCoroutineScope(), labels, listState, selected)
    Column(
        Modifier.fillMaxWidth().padding(start = 24.dp, top = 96.dp, end = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        LazyRow(state = listState, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(items.size, contentType = ItemLookupByIndex(NullFunction, items)) { index ->
                renderer.renderItem(this, index)
            }
        }
        // No selection, or an id that no card has, shows the hint.
        val card = cards.firstOrNull { it.id == selected.value }
        if (card == null) {
            Text(stringResource(Res.string.tour_hint))
        } else {
            Text(stringResource(card.title), style = MaterialTheme.typography.titleLarge)
            Text(stringResource(card.body))
        }
    }
}
