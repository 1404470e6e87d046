/*
 * Turns string-keyed speaker data into integer ids and named segments, using formatted or default
 * names and ids when a lookup fails.
 */
package app.recording

/**
 * Entries whose key is not an integer are dropped, and the output follows the input map's
 * iteration order.
 */
fun parseSpeakerSegments(
    segments: Map<String, String>,
    speakerNames: Map<Int, String>,
    fallbackName: String,
    speakerFormat: String,
): List<SpeakerSegment> = segments.mapNotNull { (key, text) ->
    val speakerId = key.toIntOrNull() ?: return@mapNotNull null
    // Id -1 always gets fallbackName; other ids use speakerNames, else the format, e.g. format
    // "Speaker %d" with id 2 gives "Speaker 2".
    val speakerName = when (speakerId) {
        -1 -> fallbackName

        else -> speakerNames[speakerId] ?: String.format(speakerFormat, speakerId)
    }
    SpeakerSegment(
        speakerId = speakerId,
        speakerName = speakerName,
        segments = SegmentTextParser.parse(text, speakerNames, speakerFormat),
    )
}

/**
 * Keys that do not parse are dropped: {"3": "A", "x": "B"} becomes {3: "A"}.
 */
fun toIntKeyMap(namesKeyedByString: Map<String, String>): Map<Int, String> =
    namesKeyedByString.entries.mapNotNull { (key, value) ->
        key.toIntOrNull()?.to(value)
    }.toMap()

/**
 * "Speaker 4" not in idMap resolves to 4; "7" gives 7 because removePrefix leaves it unchanged;
 * "Guest" gives fallbackId.
 */
fun resolveSpeakerId(
    rawSpeakerId: String,
    idMap: Map<String, Int>,
    fallbackId: Int,
): Int = idMap[rawSpeakerId]
    ?: rawSpeakerId.removePrefix("Speaker ").toIntOrNull()
    ?: fallbackId
