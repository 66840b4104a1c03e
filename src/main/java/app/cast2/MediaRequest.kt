/*
 * Sealed media request type; Caf bundles content id, stream type and custom JSON.
 */
package app.cast2

import org.json.JSONObject

public sealed class MediaRequest {
    public data class Caf(
        val contentId: String,
        val streamType: StreamType,
        val customData: JSONObject,
    ): MediaRequest()
}
