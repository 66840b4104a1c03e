package model

/**
 * Whether a DASH manifest is static or dynamic (its MPD@type). [typeName] is the MPD's own word
 * for it, which the player sends on its manifest type channel.
 */
enum class ManifestType(val typeName: String) {
    Static("static"),
    Dynamic("dynamic"),
}
