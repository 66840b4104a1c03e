/*
 * Wraps channel arguments as a string-keyed map with typed getters: getInt and getString throw on
 * a missing or mistyped value, while the default-taking getters fall back instead.
 */
package app.offline.callhandlers

open class TypedMap(arguments: Any?) {
    val values: Map<String, Any?> = arguments as Map<String, Any?>
    fun getBoolean(key: String, defaultValue: Boolean) = values[key] as? Boolean ?: defaultValue
    fun getInt(key: String) = values[key] as Int
    fun getIntOrDefault(key: String, defaultValue: Int = 0) = values[key] as? Int ?: defaultValue
    fun getString(key: String) = values[key] as String
    fun getStringOrDefault(key: String, defaultValue: String = "") = values[key] as? String ?: defaultValue
}
