/*
 * Supplies an OkHttp client configurer that leaves the builder unchanged and only rejects a null
 * builder.
 */
package plugin;

import app.viper.core.ClientConfigurer;

import okhttp3.OkHttpClient;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyHttpClientConfigurer implements ClientConfigurer {
  @Override
  public void configure(OkHttpClient.Builder builder) {
    Intrinsics.checkNotNullParameter(builder, "builder");
  }
}
