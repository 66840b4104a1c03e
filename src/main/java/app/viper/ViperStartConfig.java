/*
 * Holds a token and a cache string, both nullable, with equality, hashing and text form over both
 * fields.
 */
package app.viper;

import kotlin.jvm.internal.Intrinsics;

public final class ViperStartConfig {
  public final String token;

  public final String cache;

  public ViperStartConfig(String token, String cache) {
    this.token = token;
    this.cache = cache;
  }

  public final String getCache() {
    return cache;
  }

  public final String getToken() {
    return token;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other)
      return true;
    if (!(other instanceof ViperStartConfig))
      return false;
    ViperStartConfig that = (ViperStartConfig)other;
    // Two nulls compare equal here, so two configs without a token match when their caches match.
    if (!Intrinsics.areEqual(this.token, that.token))
      return false;
    if (!Intrinsics.areEqual(this.cache, that.cache))
      return false;
    return true;
  }

  /**
   * For example, token "a" with a null cache hashes to 97 × 31 = 3007.
   */
  @Override
  public int hashCode() {
    // Null fields hash as 0, matching equality, which accepts nulls.
    return (this.token == null ? 0 : this.token.hashCode()) * 31 + (this.cache == null ? 0 : this.cache.hashCode());
  }

  @Override
  public String toString() {
    return "ViperStartConfig(token=" + this.token + ", cache=" + this.cache + ')';
  }
}
