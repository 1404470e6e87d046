package app.common

/*
 * Word-boundary regexes with case-insensitive matching.
 *
 * Unicode-aware lookarounds (`(?<![\p{L}\p{N}_])` / `(?![\p{L}\p{N}_])`)
 * bracket words against neighbouring letters / digits / underscore
 * regardless of script.
 */

private fun isWordChar(c: Char): Boolean = c.isLetterOrDigit() || c == '_'

fun boundedPattern(
    word: String,
): String {
    if (word.isEmpty()) return Regex.escape(word)
    // Guards are added only at word-character edges, so "c++" gets no tail guard.
    val lead = if (isWordChar(word.first())) "(?<![\\p{L}\\p{N}_])" else ""
    val tail = if (isWordChar(word.last())) "(?![\\p{L}\\p{N}_])" else ""
    return lead + Regex.escape(word) + tail
}

/**
 * Compile a case-insensitive union pattern from a list of keyword strings, longest first.
 * Returns null when there is no non-blank keyword.
 */
fun compileWords(
    words: List<String>,
): Regex? {
    val trimmed = words.filter { it.isNotBlank() }
    if (trimmed.isEmpty()) return null
    // Alternation takes the first branch that fits, so longer keywords must come before their
    // prefixes.
    val sorted = trimmed.sortedByDescending { it.length }
    val source = sorted.joinToString("|") { boundedPattern(it) }
    return Regex("(?iu)$source")
}
