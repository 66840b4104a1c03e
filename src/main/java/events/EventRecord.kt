package events

/**
 * One stored analytics event, a row of the `common_events` table: its id (0 until the database
 * assigns one), the time it was recorded, its event type, the asset it concerns (if any) and the
 * event's JSON text, which is what gets uploaded.
 */
class EventRecord(
    val id: Int,
    val timestamp: Long,
    val eventType: Int,
    val assetUuid: String?,
    val jsonData: String?
) {
    /**
     * A new, not yet stored event: the id is left for the database to assign and the time is
     * the moment of recording.
     */
    constructor(appVersion: Int, platformCode: Int, userId: String?, _jsonRaw: String?) :
        this(0, System.currentTimeMillis(), platformCode, userId, _jsonRaw)

    /** The JSON text sent to the server for this event. */
    fun toJsonString(): String? = jsonData

    override fun toString(): String = "EventRecord(id=$id, timestamp=$timestamp, eventType=$eventType, assetUuid=$assetUuid)"
}
