/*
 * Clamps each side on its own to the usable screen bounds, so 1600 by 1000 on a 1440 by 900 area
 * opens at 1440 by 900.
 */
package ai.garvozo

import java.awt.Dimension
import java.awt.GraphicsEnvironment

/** [width] x [height], shrunk to fit the screen's usable area. */
fun initialWindowSize(width: Int, height: Int): Dimension {
    val bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds
    return Dimension(minOf(width, bounds.width), minOf(height, bounds.height))
}
