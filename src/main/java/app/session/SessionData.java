/*
 * Holds six session values, each possibly null: an anonymity flag, username, profile id, refresh
 * token with its expiry, and an access-token cookie. Only refreshToken is final; the other fields
 * are public and can be reassigned at any time. Equality, hashing and the text form all cover the
 * six fields in declaration order.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class SessionData {
  /**
   * A boxed Boolean, so it has three states; callers must handle null before unboxing the getter's
   * result.
   */
  public Boolean isAnonymous;

  public String username;

  public String profileId;

  /**
   * The one field that cannot be reassigned after construction.
   */
  public final String refreshToken;

  public String refreshTokenExpiry;

  public String accessTokenCookie;

  public SessionData(Boolean isAnonymous, String username, String profileId, String refreshToken, String refreshTokenExpiry, String accessTokenCookie) {
    this.isAnonymous = isAnonymous;
    this.username = username;
    this.profileId = profileId;
    this.refreshToken = refreshToken;
    this.refreshTokenExpiry = refreshTokenExpiry;
    this.accessTokenCookie = accessTokenCookie;
  }

  public final String getAccessTokenCookie() {
    return accessTokenCookie;
  }

  public final String getProfileId() {
    return profileId;
  }

  public final String getRefreshToken() {
    return refreshToken;
  }

  public final String getRefreshTokenExpiry() {
    return refreshTokenExpiry;
  }

  public final String getUsername() {
    return username;
  }

  public final Boolean isAnonymous() {
    return isAnonymous;
  }

  /**
   * The compared fields can be reassigned, so equality and the hash of an instance can change
   * while it sits in a hash-based collection, which may then fail to find it.
   */
  @Override
  public boolean equals(final Object other) {
    if (this == other)
      return true;
    if (!(other instanceof SessionData))
      return false;
    SessionData that = (SessionData)other;
    if (!Intrinsics.areEqual(this.isAnonymous, that.isAnonymous))
      return false;
    if (!Intrinsics.areEqual(this.username, that.username))
      return false;
    if (!Intrinsics.areEqual(this.profileId, that.profileId))
      return false;
    if (!Intrinsics.areEqual(this.refreshToken, that.refreshToken))
      return false;
    if (!Intrinsics.areEqual(this.refreshTokenExpiry, that.refreshTokenExpiry))
      return false;
    if (!Intrinsics.areEqual(this.accessTokenCookie, that.accessTokenCookie))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Combines field hashes as a base-31 polynomial in declaration order, with null as 0 and
    // wrapping on int overflow; username "a" alone gives 97 × 31^4 = 89,581,537, and all fields
    // null give 0.
    Boolean anonymous = this.isAnonymous;
    // Starts at 0 so a null cookie adds nothing; as the last term it is added without being
    // multiplied by 31.
    int accessTokenCookieHash = 0;
    int anonymousHash;
    if (anonymous != null) {
      anonymousHash = anonymous.hashCode();
    } else {
      anonymousHash = 0;
    }
    String value = this.username;
    int usernameHash;
    if (value != null) {
      usernameHash = value.hashCode();
    } else {
      usernameHash = 0;
    }
    value = this.profileId;
    int profileIdHash;
    if (value != null) {
      profileIdHash = value.hashCode();
    } else {
      profileIdHash = 0;
    }
    value = this.refreshToken;
    int refreshTokenHash;
    if (value != null) {
      refreshTokenHash = value.hashCode();
    } else {
      refreshTokenHash = 0;
    }
    value = this.refreshTokenExpiry;
    int refreshTokenExpiryHash;
    if (value != null) {
      refreshTokenExpiryHash = value.hashCode();
    } else {
      refreshTokenExpiryHash = 0;
    }
    value = this.accessTokenCookie;
    if (value != null) {
      accessTokenCookieHash = value.hashCode();
    }
    return ((((anonymousHash * 31 + usernameHash) * 31 + profileIdHash) * 31 + refreshTokenHash) * 31 + refreshTokenExpiryHash) * 31 + accessTokenCookieHash;
  }

  @Override
  public String toString() {
    return "SessionData(isAnonymous=" + this.isAnonymous + ", username=" + this.username + ", profileId=" + this.profileId + ", refreshToken=" + this.refreshToken + ", refreshTokenExpiry=" + this.refreshTokenExpiry + ", accessTokenCookie=" + this.accessTokenCookie + ')';
  }
}
