package plugin;

import app.viper.core.ClientConfigurer;

import okhttp3.OkHttpClient;

import qu.k_2;

/**
 * Leaves the OkHttp builder unchanged, for hosts that need no extra client setup.
 */
public final class EmptyHttpClientConfigurer implements ClientConfigurer {
  @Override
  public void configure(OkHttpClient.Builder builder) {
    k_2.f(builder, "builder");
  }
}
