/*
 * Holds an indexed, optionally labeled millisecond span, passing itself to its own LicenseError
 * tracker's fromResult during construction.
 */
package device

import download.LicenseChecker

class IndexedTimeSpan(
    val index: Int = -1,
    val label: String? = null,
    val startMs: Long = -1,
    val endMs: Long = -1,
) {
    val tracker: LicenseChecker.LicenseError = LicenseChecker.LicenseError()

    init {
        tracker.fromResult(this)
    }
}
