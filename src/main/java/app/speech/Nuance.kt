/*
 * Bundles five optional string settings, each defaulting to null when omitted.
 */
package app.speech

data class Nuance(
    val language: String? = null,
    val contextTag: String? = null,
    val sessionURL: String? = null,
    val appKey: String? = null,
    val userId: String? = null
)
