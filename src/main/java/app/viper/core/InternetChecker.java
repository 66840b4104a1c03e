/*
 * Probes a URL with a GET request carrying a fixed User-Agent and reports whether the response was
 * successful. A new OkHttp client is built on each call, after a ClientConfigurer adjusts its
 * builder. The configurer is resolved lazily from Koin's root scope on first use. Any Throwable,
 * including a failed lookup or a network error, yields false instead of propagating.
 */
package app.viper.core;


import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import kotlin.jvm.internal.Intrinsics;

/**
 * Checker for Internet connectivity.
 * Lazily obtains ClientConfigurer when needed.
 */
public final class InternetChecker implements org.koin.core.KoinComponent {
    public final String userAgent;
    /**
     * Lazy holder whose ConfigurerProvider runs on the first getConfigurer call.
     */
    public final kotlin.Lazy configurer;

    public InternetChecker(String userAgent) {
        Intrinsics.checkNotNullParameter(userAgent, "userAgent");
        this.userAgent = userAgent;
        // Koin must already be started when this object is built, since the root scope is read
        // here.
        org.koin.core.scope.Scope scope = getKoin().getRootScope();
        configurer = kotlin.LazyKt.lazy(new ConfigurerProvider(scope, null, null));
    }

    public final ClientConfigurer getConfigurer() {
        return (ClientConfigurer) configurer.getValue();
    }

    public final boolean checkInternetConnection(String url) {
        Intrinsics.checkNotNullParameter(url, "url");

        Object result;

        try {
            Request request = new Request.Builder().addHeader("User-Agent", userAgent).url(url).build();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            getConfigurer().configure(builder);
            // execute() blocks the calling thread until the response arrives or the call fails.
            Response response = builder.build().newCall(request).execute();
            boolean successful;
            try {
                new StringBuilder().append("checkInternetConnection() result: ").append(response.code()).append(' ').append(response.isSuccessful()).append(" userAgent: ").append(userAgent);
                successful = response.isSuccessful();
            } catch (Throwable err) {
                // Close the response, keeping the original failure
                kotlin.io.CloseableKt.closeFinally(response, err);
                throw err;
            }
            // Closes the response on the normal path too, so the connection is released.
            kotlin.io.CloseableKt.closeFinally(response, null);
            result = successful;
        } catch (Throwable err) {
            // The failure is kept as a wrapped value rather than rethrown.
            result = kotlin.ResultKt.createFailure(err);
        }

        // Whether the internet connection is OK or not
        // A wrapped failure is reported as false; otherwise the success flag of the response is
        // returned.
        return (Boolean) (result instanceof Boolean ? result : Boolean.FALSE);
    }

    @Override
    public org.koin.core.Koin getKoin() {
        return org.koin.core.KoinComponent.DefaultImpls.getKoin(this);
    }
}
