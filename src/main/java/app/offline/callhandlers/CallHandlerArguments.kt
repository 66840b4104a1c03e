package app.offline.callhandlers

/**
 * Arguments of a horizon_offline method call that names one asset: a map with at least "assetId".
 * Construction throws when the arguments are not a map or carry no String "assetId"; the handlers
 * build it inside runCatching and answer with an error then. Subclasses read their other keys
 * with getString, stringArgument and longArgument.
 */
open class CallHandlerArguments(arguments: Any?) {

    @Suppress("UNCHECKED_CAST")
    val values: Map<String, Any?> = arguments as Map<String, Any?>

    val assetId: String = stringArgument(KEY_ASSET_ID)

    /** The same asset id, under the name the asset-state handlers use. */
    val id: String
        get() = assetId

    /** The asset's manifest URL; read only by the handlers whose call carries it. */
    val url: String
        get() = stringArgument(KEY_URL)

    fun getString(key: String): String = stringArgument(key)

    /** Throws when the key is missing or does not hold a String. */
    fun stringArgument(key: String): String = values[key] as String

    /** Throws when the key is missing or does not hold a number; Dart ints may arrive as Int or Long. */
    fun longArgument(key: String): Long = (values[key] as Number).toLong()

    private companion object {
        const val KEY_ASSET_ID = "assetId"
        const val KEY_URL = "url"
    }
}
