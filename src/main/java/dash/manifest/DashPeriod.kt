/*
 * Holds a period's start and duration in milliseconds, plus an optional base URL and attributes.
 */
package dash.manifest

data class DashPeriod(val startMs: Long,
                 val durationMs: Long,
                 var baseUrl: String? = null,
                 var attributes: Map<String, String>? = null)
