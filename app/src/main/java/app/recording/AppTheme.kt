/*
 * Wraps content in a light Material 3 theme and offers small colour and spacing accessors.
 */
package app.recording

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.awt.Dimension

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // The colour accessors below read this scheme, so callers outside this theme get the default
    // Material colours instead.
    MaterialTheme(colorScheme = lightColorScheme()) {
        Surface(Modifier.fillMaxSize(), content = content)
    }
}

/** The smallest size that the window can be made. */
fun configureWindow(window: ComposeWindow) {
    window.minimumSize = Dimension(640, 480)
}

object AppColors {
    @Composable
    fun tint(): Color = MaterialTheme.colorScheme.primary
}

object ItemColors {
    @Composable
    fun containerColor(): Color = MaterialTheme.colorScheme.secondaryContainer
}

object SpacingTokens {
    fun horizontalPadding(): Dp = 12.dp

    fun verticalPadding(): Dp = 6.dp

    fun rowSpacing(): Dp = 6.dp
}
