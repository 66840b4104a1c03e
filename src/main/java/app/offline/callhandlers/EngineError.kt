/*
 * Represents engine failures as a closed set of error kinds, each turning itself into a
 * string-keyed map through toParams(). Every map has "typeOfError" set to the name passed to the
 * base constructor. Storage errors, EngineStartFailError, AssetPermissionError and ParsingError
 * add "additionalParam", and some kinds add "metadata" or "message".
 */
package app.offline.callhandlers

sealed class EngineError(private val typeName: String) {
    fun getType() = typeName

    open fun toParams(): Map<String, Any> = mapOf("typeOfError" to typeName)

    object GeneralError : EngineError("GeneralError")

    /**
     * The two subclasses differ only in their type name, and each sends its threshold as a Long
     * under "additionalParam".
     */
    abstract class StorageError(name: String, private val threshold: Long) : EngineError(name) {
        override fun toParams(): Map<String, Any> = mapOf(
            "typeOfError" to getType(),
            "additionalParam" to threshold
        )
    }

    class MinHeadroomReachedError(threshold: Long) : StorageError("MinHeadroomReached", threshold)

    class MaxStorageReachedError(threshold: Long) : StorageError("MaxStorageReached", threshold)

    /**
     * Unlike GeneralError, which sends only "typeOfError", this kind always includes
     * "additionalParam" with the value 0.
     */
    object EngineStartFailError : EngineError("EngineStartFail") {
        override fun toParams(): Map<String, Any> = mapOf(
            "typeOfError" to getType(),
            "additionalParam" to 0
        )
    }

    data class LicenseAcqError(
        val message: String? = null, val metadataString: String? = null
    ) : EngineError("LicenseAcqError") {
        override fun toParams(): Map<String, Any> {
            // Optional fields are only added when present
            val params = mutableMapOf<String, Any>("typeOfError" to getType())
            if (message != null) {
                params["message"] = message
            }
            if (metadataString != null) {
                params["metadata"] = metadataString
            }
            return params
        }
    }

    data class AssetPermissionError(
        val dpsCode: Int, val metadataString: String
    ) : EngineError("AssetPermissionError") {
        override fun toParams(): Map<String, Any> = mapOf(
            "typeOfError" to getType(),
            "additionalParam" to dpsCode,
            "metadata" to metadataString
        )
    }

    data class ParsingError(
        val errorCode: Int = 0, val metadataString: String? = null
    ) : EngineError("ParsingError") {
        /**
         * errorCode defaults to 0, so "additionalParam" is always present. For example,
         * ParsingError(5) gives typeOfError "ParsingError" and additionalParam 5, with no
         * "metadata" key.
         */
        override fun toParams(): Map<String, Any> {
            val params = mutableMapOf<String, Any>("typeOfError" to getType(), "additionalParam" to errorCode)
            if (metadataString != null) {
                params["metadata"] = metadataString
            }
            return params
        }
    }
}
