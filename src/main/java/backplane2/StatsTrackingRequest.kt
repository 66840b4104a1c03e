/*
 * Posts stats tracking to Analytics/client/stats_tracking, wrapping the optional statsId in a
 * StatsPayload serialized through a lazily created Moshi adapter shared by all instances.
 */
package backplane2

import com.briridor.common.comms.data.StatsPayload
import com.briridor.common.comms.internal.StatsTrackingPayload
import com.squareup.moshi.Moshi

internal class StatsTrackingRequest(private val statsId: Int?): BackplaneRequest2() {
    companion object {
        val statsPayloadAdapter2 by lazy { Moshi.Builder().build().adapter(StatsTrackingPayload::class.java) }
    }

    override fun buildBody(): String {
        return statsPayloadAdapter2.toJson(StatsPayload(statsId))
    }

    override fun getEndpoint(): String {
        return "Analytics/client/stats_tracking"
    }

}
