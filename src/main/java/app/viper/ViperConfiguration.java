/*
 * Immutable holder of five configuration strings (service URL, API key, tenant, secret and
 * origin), each of which may be null. Equality, hashing and the text form use all five in
 * declaration order. Two instances holding equal strings therefore behave as the same key in
 * hash-based maps.
 */
package app.viper;

import kotlin.jvm.internal.Intrinsics;

public final class ViperConfiguration {
  public final String serviceUrl;

  public final String apiKey;

  public final String tenant;

  public final String secret;

  public final String origin;

  public ViperConfiguration(String serviceUrl, String apiKey, String tenant, String secret, String origin) {
    this.serviceUrl = serviceUrl;
    this.apiKey = apiKey;
    this.tenant = tenant;
    this.secret = secret;
    this.origin = origin;
  }

  public final String getApiKey() {
    return apiKey;
  }

  public final String getOrigin() {
    return origin;
  }

  public final String getSecret() {
    return secret;
  }

  public final String getServiceUrl() {
    return serviceUrl;
  }

  public final String getTenant() {
    return tenant;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other)
      return true;
    if (!(other instanceof ViperConfiguration))
      return false;
    ViperConfiguration that = (ViperConfiguration)other;
    // Each field is compared with Intrinsics.areEqual, which accepts nulls and treats two nulls as
    // equal.
    if (!Intrinsics.areEqual(this.serviceUrl, that.serviceUrl))
      return false;
    if (!Intrinsics.areEqual(this.apiKey, that.apiKey))
      return false;
    if (!Intrinsics.areEqual(this.tenant, that.tenant))
      return false;
    if (!Intrinsics.areEqual(this.secret, that.secret))
      return false;
    if (!Intrinsics.areEqual(this.origin, that.origin))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same field order as equality in a base-31 polynomial with null as 0; origin "a"
    // alone gives 97, and serviceUrl "a" alone gives 97 × 31^4 = 89,581,537.
    String value = this.serviceUrl;
    int originHash = 0;
    int serviceUrlHash;
    if (value != null) {
      serviceUrlHash = value.hashCode();
    } else {
      serviceUrlHash = 0;
    }
    value = this.apiKey;
    int apiKeyHash;
    if (value != null) {
      apiKeyHash = value.hashCode();
    } else {
      apiKeyHash = 0;
    }
    value = this.tenant;
    int tenantHash;
    if (value != null) {
      tenantHash = value.hashCode();
    } else {
      tenantHash = 0;
    }
    value = this.secret;
    int secretHash;
    if (value != null) {
      secretHash = value.hashCode();
    } else {
      secretHash = 0;
    }
    value = this.origin;
    if (value != null) {
      originHash = value.hashCode();
    }
    return (((serviceUrlHash * 31 + apiKeyHash) * 31 + tenantHash) * 31 + secretHash) * 31 + originHash;
  }

  @Override
  public String toString() {
    // Writes every field as plain text, the secret and API key included.
    return "ViperConfiguration(serviceUrl=" + this.serviceUrl + ", apiKey=" + this.apiKey + ", tenant=" + this.tenant + ", secret=" + this.secret + ", origin=" + this.origin + ')';
  }
}
