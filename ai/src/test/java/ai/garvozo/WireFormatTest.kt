/*
 * Checks JSON wire shapes under the default Json configuration, and the matches that a pattern
 * from compileWords finds.
 */
package ai.garvozo

import ai.garvozo.auth.CreditEstimatesDto
import ai.garvozo.auth.FeatureCostDto
import ai.garvozo.auth.PlanCatalogEntryDto
import app.common.compileWords
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class WireFormatTest {
    @Test
    fun defaultsStayOutOfTheJsonAndRequiredFieldsMustBeThere() {
        assertEquals("""{"reason":"limit","durationSeconds":60}""", Json.encodeToString(CaptureAutoFinalizedDto(reason = "limit", durationSeconds = 60)))
        assertEquals("""{"name":"Team"}""", Json.encodeToString(CreateWorkspaceRequest("Team")))
        assertEquals(TranscriptSegmentDto(1, "hi", 5), Json.decodeFromString<TranscriptSegmentDto>("""{"speakerId":1,"text":"hi","startTimeMs":5}"""))
        // Default Json throws on a missing required field and on an unknown key, so this input
        // must break one of those rules for FeatureCostDto.
        assertThrows(SerializationException::class.java) { Json.decodeFromString<FeatureCostDto>("""{"id":"chat","creditCost":1}""") }

        val entry = """{"planDefinition":{"planType":"PRO","displayName":"Pro","creditsPerCycle":100,"maxSessionSeconds":3600},
            "estimates":{"streamMinutes":60,"batchMinutes":120,"docsRemaining":10,"summariesRemaining":20}}"""
        val decoded = Json.decodeFromString<PlanCatalogEntryDto>(entry)
        assertEquals(CreditEstimatesDto(60, 120, 10, 20), decoded.estimates)
        assertEquals(-1, decoded.planDefinition.maxConcurrentSessions)
    }

    @Test
    fun keywordPatternsPreferLongerWordsAndGuardOnlyWordEdges() {
        val pattern = compileWords(listOf("c", " ", "c++", "Cat"))!!
        // c++ wins over c, the blank entry drops out, and the c and cat inside concatenate are not
        // found because they lack word edges.
        assertEquals(listOf("c++", "cat"), pattern.findAll("I write c++ and my cat, not concatenate").map { it.value }.toList())
        // The plus signs end the word, so a letter right after them does not block the match.
        assertEquals(listOf("c++"), compileWords(listOf("c++"))!!.findAll("c++x").map { it.value }.toList())
        // Only blank entries gives null instead of a pattern.
        assertNull(compileWords(listOf(" ", "")))
    }
}
