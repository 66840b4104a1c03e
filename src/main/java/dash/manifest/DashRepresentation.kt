/*
 * Describes a representation through its attribute map, with a random UUID by default and an
 * optionally attached stream item.
 */
package dash.manifest

import media.manifest.ManifestType2 as ManifestType
import java.util.UUID

open class DashRepresentation(val uuid: String = UUID.randomUUID().toString(),
                              var manifestType: ManifestType = ManifestType.ManifestTypeBitrate,
                              var attributes:Map<String, String> = emptyMap()
) {
    var streamItem: DashStreamItem? = null

    /**
     * A missing bandwidth reads as 0, while a non-numeric value makes toInt throw
     * NumberFormatException.
     */
    val bandwidth: Int
        get() = attributes["bandwidth"]?.toInt() ?: 0

    fun getId(): String {
        // Fails rather than returning a default when the id attribute is absent.
        return attributes["id"]?: throw IllegalStateException("Representation without ID")
    }
}
