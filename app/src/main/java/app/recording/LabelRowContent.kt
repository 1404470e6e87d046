/*
 * Composes one label row: the item's text followed by a circular, lightly tinted badge, laid out
 * left to right and centered vertically, with padding and gap sizes taken from SpacingTokens.
 */
package app.recording

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class LabelRowContent(private val item: LabelItem) {

    @Composable
    fun renderLabelRow() {
        Row(
            modifier = Modifier.padding(
                horizontal = SpacingTokens.horizontalPadding(),
                vertical = SpacingTokens.verticalPadding(),
            ),
            horizontalArrangement = Arrangement.spacedBy(SpacingTokens.rowSpacing()),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The text comes first, so it sits on the leading side of the badge.
            Text(
                text = item.text,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The badge background is the tint colour at 15% alpha on a circle, with
            // LabelBadgeContent drawn inside for the same item.
            Surface(
                shape = CircleShape,
                color = AppColors.tint().copy(alpha = 0.15f),
            ) {
                LabelBadgeContent(item)
            }
        }
    }
}
