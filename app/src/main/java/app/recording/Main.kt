/*
 * Starts the Compose desktop application, whose whole content AppWindow.appContent builds.
 */
package app.recording

import androidx.compose.ui.window.application

fun main() = application { AppWindow.appContent(this) }
