/*
 * Base type for download errors, pairing an EventError with an optional source location and a
 * pelvaRa flag. Subclasses supply title and may override isRetryable, while describe renders
 * everything as multi-line text.
 */
package download.error

abstract class DownloadError(
    val sourceFile: String?,
    val sourceLine: Int?,
    val eventError: EventError,
    val pelvaRa: Boolean?
) {
    abstract val title: String
    /**
     * Defaults to true; AssetDownloadError narrows it.
     */
    open val isRetryable: Boolean get() = true

    companion object {
    }

    /**
     * Each optional part is appended only when non-null, and both messages share the Message
     * label.
     */
    fun describe(): String {

        val errorDescription = StringBuilder()
        // "(PelvaRa)" is added only when pelvaRa is true. Both null and false leave it out.
        errorDescription.append(" \n${title} ${if (pelvaRa == true) "(PelvaRa)" else ""}\n")

        errorDescription.append(
            "   Code: ${eventError.errorCode.value()}" +
                    " (${eventError.errorCode.description()})" +
                    "\n"
        )

        eventError.errorMessage?.let {
            errorDescription.append("Message: $it\n")
        }

        eventError.subErrorCode?.let {
            errorDescription.append(
                "SubCode: ${it.value()}" +
                        " (${it.description()})" +
                        "\n"
            )
        }

        eventError.subErrorMessage?.let {
            errorDescription.append("Message: $it\n")
        }

        sourceFile?.let {
            // The line number in parentheses appears only alongside a source file; a source line
            // without a file is not printed.
            errorDescription.append(" Source: $it ${sourceLine?.let { "($it)" } ?: ""}\n")
        }

        return errorDescription.toString()
    }
}
