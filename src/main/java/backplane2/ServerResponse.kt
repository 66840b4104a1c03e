/*
 * Holds the outcome of one backplane call: the raw response, its body text, the attempt flags, the
 * parsed error record and the timing values, as built by BackplaneRequest.executeServerRequest.
 */
package backplane2

import com.briridor.common.comms.data.ServerErrorResponse
import okhttp3.Response

/**
 * JvmName gives Java callers is-prefixed Boolean getters; parsedResponse is the only mutable
 * field, for callers to fill in later.
 */
internal data class ServerResponse(val response : Response?,
                          val responseBody : String?,
                          @get:JvmName("isUntrustedClock") val untrustedClock : Boolean,
                          @get:JvmName("isCancelled") val cancelled : Boolean,
                          @get:JvmName("isNotStartedUp") val notStartedUp : Boolean,
                          @get:JvmName("isRequestOk") val requestOk : Boolean,
                          val serverError : ServerErrorResponse? = null,
                          val requestTime : Long = 0,
                          val responseTime : Long = 0,
                          val receiveTicks : Long = 0,
                          var parsedResponse : Any? = null)
