/*
 * Immutable value holding a response's timestamp, numeric code, response text and an optional
 * x-sig string, compared by value. The @Json names tie the JSON keys response_code,
 * response_string and x-sig to the constructor parameters; response must not be null, while xsig
 * may be null.
 */
package com.briridor.common.comms.internal;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

@JsonClass(generateAdapter = true)
public final class ResponseHeader {
    public final long timestamp;

    public final String response;

    public final String xsig;
    public final int code;

    /**
     * Throws at once if responseStr is null; the check reports the parameter under the name
     * response.
     */
    public ResponseHeader(
        long timestamp,
        @Json(name = "response_code") int code,
        @Json(name = "response_string") String responseStr,
        @Json(name = "x-sig") String xsig
    ) {
        Intrinsics.checkNotNullParameter(responseStr, "response");
        this.timestamp = timestamp;
        this.code = code;
        this.response = responseStr;
        this.xsig = xsig;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getResponse() {
        return this.response;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Builds a new header from the given values rather than changing this one, with the same null
     * rule as the constructor.
     */
    public final ResponseHeader copy(
        long timestamp,
        @Json(name = "response_code") int code,
        @Json(name = "response_string") String responseStr,
        @Json(name = "x-sig") String xsig) {
        Intrinsics.checkNotNullParameter(responseStr, "response");
        return new ResponseHeader(timestamp, code, responseStr, xsig);
    }

    public final String getXsig() {
        return this.xsig;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResponseHeader)) {
            return false;
        }
        ResponseHeader responseHeader = (ResponseHeader) obj;
        if (this.timestamp != responseHeader.timestamp || this.code != responseHeader.code || !Intrinsics.areEqual(this.response, responseHeader.response) || !Intrinsics.areEqual(this.xsig, responseHeader.xsig)) {
            return false;
        }
        return true;
    }

    /**
     * Folds timestamp, code, response and xsig with factor 31, counting a null xsig as 0. For
     * timestamp 0, code 1, response "a" and a null xsig, the result is ((0*31+1)*31+97)*31 = 3968.
     */
    @Override
    public int hashCode() {
        int hashCode = (this.response.hashCode() + ((this.code + (Long.hashCode(this.timestamp) * 31)) * 31)) * 31;
        String xsig = this.xsig;
        return hashCode + (xsig == null ? 0 : xsig.hashCode());
    }

    @Override
    public String toString() {
        return "ResponseHeader(timestamp=" + this.timestamp + ", code=" + this.code + ", response=" + this.response + ", xsig=" + this.xsig + ')';
    }
}
