/*
 * Renders a template's cost as a small, medium-weight label. The cost is filled into a localized
 * string, and the text is colored for use on a secondary-container background.
 */
package app.recording

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.ai_tools_template_cost

import org.jetbrains.compose.resources.stringResource

class TemplateCostLabel(
    private val cost: Int,
) {
    @Composable
    fun renderCost() {
        // The cost is passed as a format argument, so a cost of 3 puts 3 into the resource's
        // placeholder; stringResource only works inside composition.
        val costText = stringResource(Res.string.ai_tools_template_cost, cost)
        Text(
            text = costText,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            modifier = Modifier.padding(horizontal = SpacingTokens.horizontalPadding(), vertical = SpacingTokens.verticalPadding())
        )
    }
}
