package parsing

/**
 * The outcome of parsing one playlist: whether it succeeded and, if not, why.
 */
data class ParseResult(val isSuccessful: Boolean, val message: String)
