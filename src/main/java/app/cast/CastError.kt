/*
 * Sealed cast-failure type whose one case carries media, error code, level and category.
 */
package app.cast

import app.cast2.ChromeCastMedia

sealed class CastError {
    data class CastDomainError(
        val chromeCastMedia: ChromeCastMedia?,
        val errorCode: Int,
        val level: ErrorType,
        val allocate: ErrorCategory
    ) : CastError()
}
