/*
 * Hook that adjusts an OkHttp client builder before the client is built.
 */
package app.viper.core;

import okhttp3.OkHttpClient;

public interface ClientConfigurer {
    void configure(OkHttpClient.Builder builder);
}
