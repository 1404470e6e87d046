/*
 * Defines two private composable lambdas that each pass code, a nullable language and a TextStyle
 * straight to MarkdownCode.
 */
package com.mikepenz.markdown.compose.elements

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

private val lambda1: @Composable (String, String?, TextStyle) -> Unit = { code: String, language: String?, style: TextStyle ->
    MarkdownCode(code, language, style)
}

/**
 * Identical to lambda1 in type and body.
 */
private val lambda2: @Composable (String, String?, TextStyle) -> Unit = { code: String, language: String?, style: TextStyle ->
    MarkdownCode(code, language, style)
}
