/*
 * Holds the fixed set of feature-tour cards and the ids of the buttons that open them. tourIds
 * lists five button ids in the same order as the first five cards of tourItems. Because of this,
 * an index from tourIndexForButton also points at the matching card. Each card pairs an id with
 * generated title and body string resources and a chip shape.
 */
package app.recording

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.tour_detail_ai_tools_body
import garvozo.composeapp.generated.resources.tour_detail_ai_tools_title
import garvozo.composeapp.generated.resources.tour_detail_chat_body
import garvozo.composeapp.generated.resources.tour_detail_chat_title
import garvozo.composeapp.generated.resources.tour_detail_export_body
import garvozo.composeapp.generated.resources.tour_detail_export_title
import garvozo.composeapp.generated.resources.tour_detail_live_body
import garvozo.composeapp.generated.resources.tour_detail_live_title
import garvozo.composeapp.generated.resources.tour_detail_summary_body
import garvozo.composeapp.generated.resources.tour_detail_summary_title
import garvozo.composeapp.generated.resources.tour_detail_transcript_body
import garvozo.composeapp.generated.resources.tour_detail_transcript_title

object TourDefinitions {
    val tourIds = listOf("summary", "transcript", "live_context", "ai_tools", "chat")

    /**
     * indexOf gives -1 for an unknown id, which becomes null: "ai_tools" returns 3, and "export"
     * returns null because it is not in tourIds.
     */
    fun tourIndexForButton(buttonId: String): Int? = tourIds.indexOf(buttonId).takeIf { it >= 0 }

    /**
     * There are six cards. All of them use ChipShape.Pill except the last, "export", which uses
     * ChipShape.Circle and has no matching button id.
     */
    val tourItems: List<TourCard> = listOf(
        TourCard(
            id = "summary",
            title = Res.string.tour_detail_summary_title,
            body = Res.string.tour_detail_summary_body,
            chipShape = ChipShape.Pill,
        ),
        TourCard(
            id = "transcript",
            title = Res.string.tour_detail_transcript_title,
            body = Res.string.tour_detail_transcript_body,
            chipShape = ChipShape.Pill,
        ),
        TourCard(
            id = "live_context",
            title = Res.string.tour_detail_live_title,
            body = Res.string.tour_detail_live_body,
            chipShape = ChipShape.Pill,
        ),
        TourCard(
            id = "ai_tools",
            title = Res.string.tour_detail_ai_tools_title,
            body = Res.string.tour_detail_ai_tools_body,
            chipShape = ChipShape.Pill,
        ),
        TourCard(
            id = "chat",
            title = Res.string.tour_detail_chat_title,
            body = Res.string.tour_detail_chat_body,
            chipShape = ChipShape.Pill,
        ),
        TourCard(
            id = "export",
            title = Res.string.tour_detail_export_title,
            body = Res.string.tour_detail_export_body,
            chipShape = ChipShape.Circle,
        ),
    )
}
