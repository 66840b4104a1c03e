/*
 * Holds a natural-language result that Gson fills from JSON keys given by the SerializedName
 * annotations: a list of interpretations, each with a literal, an intent and station, query and
 * menu-type concepts. Each getter first calls sortInterpretations, which orders the list once by
 * descending intent confidence, and then reads the first entry. A null or empty list makes every
 * getter return null.
 */
package app.speech

import com.google.gson.annotations.SerializedName
import java.util.Collections

class NluResponse {

    /**
     * Stays null when the JSON has no interpretations key, and sortInterpretations reorders it in
     * place.
     */
    @SerializedName("interpretations")
    private val interpretations: List<Interpretation>? = null

    // Set once the interpretations have been sorted by confidence
    @Transient
    private var sorted: Boolean = false

    data class Interpretation(

        @SerializedName("literal")
        val literal: String? = null,

        @SerializedName("action")
        val action: Action? = null,

        @SerializedName("concepts")
        val concepts: Concepts? = null

    )

    data class Concepts(

        @SerializedName("nuance_tv_query")
        val nuance_tv_query: List<ConceptType>? = null,

        @SerializedName("nuance_tv_station")
        val nuance_tv_station: List<ConceptType>? = null,

        @SerializedName("nuance_tv_menuType")
        val nuance_tv_menuType: List<ConceptType>? = null

    )

    data class Action(

        @SerializedName("intent")
        val intent: Intent? = null

    )

    data class Intent(

        @SerializedName("confidence")
        val confidence: Double? = 0.0,

        @SerializedName("value")
        val value: String? = null
    )

    data class ConceptType(

        @SerializedName("literal")
        val literal: String? = null,

        @SerializedName("value")
        val value: String? = null

    )

    // Orders interpretations by intent confidence; incomplete entries compare as equal
    object ConfidenceComparator : Comparator<Interpretation> {
        /**
         * Sorts by descending confidence: with confidences 0.9 and 0.4 it returns
         * 0.4.compareTo(0.9) = -1, so the 0.9 entry comes first.
         */
        override fun compare(o1: Interpretation?, o2: Interpretation?): Int {
            val o1Confidence = o1?.action?.intent?.confidence
            val o2Confidence = o2?.action?.intent?.confidence

            // Only the first confidence must be non-null; once both intents exist, a missing
            // second confidence counts as 0.0.
            return if (o1?.action != null
                && o2?.action != null
                && o1.action.intent != null
                && o2.action.intent != null
                && o1Confidence != null)
            {
                (o2Confidence ?: 0.0).compareTo(o1Confidence)

            } else {
                // Returning 0 reports the pair as equal, so this comparison moves neither entry
                // ahead of the other.
                0
            }
        }
    }

    /**
     * Sorts at most once per instance; a null list still marks the response as sorted.
     */
    fun sortInterpretations() {
        if (!sorted) {
            sorted = true
            interpretations?.let { interpretations ->
                Collections.sort(interpretations, ConfidenceComparator)
            }
        }
    }

    /**
     * Returns null when the list is null or empty, or when the first entry has no action or
     * intent.
     */
    fun getIntentValue() : String? {
        val intentValue : String?
        sortInterpretations()
        interpretations?.takeIf { it.isNotEmpty() }?.let { interpretations ->
            intentValue = interpretations[0]?.action?.intent?.value
            return intentValue
        } ?: return null
    }

    fun getLiteral() : String? {
        val literal : String?
        sortInterpretations()
        interpretations?.takeIf { it.isNotEmpty() }?.let { interpretations ->
            literal = interpretations[0]?.literal
            return literal
        } ?: return null
    }

    /**
     * Any missing or empty level along the way, from the list down to the station concepts, yields
     * null.
     */
    fun getConceptLiteral() : String? {
        val conceptLiteral : String?
        sortInterpretations()
        interpretations?.takeIf { it.isNotEmpty() }?.let { interpretations ->
            interpretations[0]?.concepts?.nuance_tv_station?.let { stationList ->
                stationList.takeIf { it.isNotEmpty() }?.let {
                    conceptLiteral = stationList[0]?.literal
                    return conceptLiteral
                } ?: return null
            } ?: return null
        } ?: return null
    }

    /**
     * Follows the same path as getConceptLiteral but returns the station concept's value instead
     * of its literal.
     */
    fun getConceptValue() : String? {
        val conceptValue : String?
        sortInterpretations()
        interpretations?.takeIf { it.isNotEmpty() }?.let { interpretations ->
            interpretations[0]?.concepts?.nuance_tv_station?.let { stationList ->
                stationList.takeIf { it.isNotEmpty() }?.let {
                    conceptValue = stationList[0]?.value
                    return conceptValue
                } ?: return null
            } ?: return null
        } ?: return null
    }

}
