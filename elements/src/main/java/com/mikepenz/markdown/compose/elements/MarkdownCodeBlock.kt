/*
 * Draws a Markdown code block as one plain text element in the given style, without highlighting.
 */
package com.mikepenz.markdown.compose.elements

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

/** Shows [code] as one block of text in [style]; [language] only names the code's language. */
@Composable
internal fun MarkdownCode(code: String, language: String?, style: TextStyle) {
    BasicText(text = code, style = style)
}
