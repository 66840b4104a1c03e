/*
 * Immutable value holding a refresh token, its expiry string and an anonymous flag, with
 * field-based equality, hashing and a readable toString.
 */
package app.session2;

import kotlin.jvm.internal.Intrinsics;

public final class SessionInfo {
    public final String refreshToken;
    public final String refreshTokenExpiry;
    public final boolean anonymous;

    /**
     * Both strings must be non-null; a null fails here at construction, which equals and hashCode
     * depend on because they dereference both fields without checks.
     */
    public SessionInfo(String refreshToken, String refreshTokenExpiry, boolean anonymous) {
        Intrinsics.checkNotNullParameter(refreshToken, "refreshToken");
        Intrinsics.checkNotNullParameter(refreshTokenExpiry, "refreshTokenExpiry");
        this.refreshToken = refreshToken;
        this.refreshTokenExpiry = refreshTokenExpiry;
        this.anonymous = anonymous;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }

    public final String getRefreshTokenExpiry() {
        return this.refreshTokenExpiry;
    }

    public final boolean isAnonymous() {
        return this.anonymous;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionInfo)) {
            return false;
        }
        SessionInfo sessionInfo = (SessionInfo) obj;
        return Intrinsics.areEqual(this.refreshToken, sessionInfo.refreshToken) && Intrinsics.areEqual(this.refreshTokenExpiry, sessionInfo.refreshTokenExpiry) && this.anonymous == sessionInfo.anonymous;
    }

    @Override
    public int hashCode() {
        // Computes (expiry + token × 31) × 31 + flag from the same fields equals compares; two
        // instances that differ only in anonymous differ by exactly 1.
        return ((this.refreshTokenExpiry.hashCode() + (this.refreshToken.hashCode() * 31)) * 31) + (this.anonymous ? 1 : 0);
    }

    @Override
    public String toString() {
        // Labels the flag isAnonymous, matching the getter rather than the field name.
        return "SessionInfo(refreshToken=" + this.refreshToken + ", refreshTokenExpiry=" + this.refreshTokenExpiry + ", isAnonymous=" + this.anonymous + ")";
    }
}
