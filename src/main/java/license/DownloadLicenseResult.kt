/*
 * Result of a license check, with an optional extra string parameter.
 */
package license

data class DownloadLicenseResult(val isLicenseValid: Boolean, val additionalParam: String? = null)
