package app.viper.core;

import core.types.l_2;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import qu.k_2;

/**
 * Checker for Internet connectivity.
 * Lazily obtains ClientConfigurer when needed.
 */
public final class InternetChecker implements yv.c_2 {
    public final String userAgent;
    public final cu.f_2 configurer;

    public InternetChecker(String userAgent) {
        k_2.f(userAgent, "userAgent");
        this.userAgent = userAgent;
        hw.a_2 scope = getKoin().b();
        // The configurer is looked up in the Koin scope only on first access, not at construction.
        configurer = cu.g_2.b(new ConfigurerProvider(scope, null, null));
    }

    public final ClientConfigurer getConfigurer() {
        return (ClientConfigurer) configurer.getValue();
    }

    public final boolean checkInternetConnection(String url) {
        k_2.f(url, "url");

        Object result;

        try {
            cu.k_2.a_2 companion = cu.k_2.q;
            Request request = new Request.Builder().addHeader("User-Agent", userAgent).url(url).build();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            getConfigurer().configure(builder);
            // Any failure while building, configuring or executing the call is caught below and
            // turns into false.
            Response response = r8.g_2.b(builder.build().newCall(request));
            boolean successful;
            try {
                new StringBuilder().append("checkInternetConnection() result: ").append(response.code()).append(' ').append(response.isSuccessful()).append(" userAgent: ").append(userAgent);
                successful = response.isSuccessful();
            } catch (Throwable err) {
                // Close the response, keeping the original failure
                nu.b_2.a(response, err);
                throw err;
            }
            // The response is closed on the success path too, before the result is wrapped.
            nu.b_2.a(response, null);
            result = cu.k_2.b(successful);
        } catch (Throwable err) {
            cu.k_2.a_2 companion2 = cu.k_2.q;
            // Failures are wrapped rather than rethrown, so the outcome is decided in one place.
            result = cu.k_2.b(l_2.a(err));
        }

        // Whether the internet connection is OK or not
        cu.k_2.d(result);
        // A wrapped failure is reported as false; otherwise the success flag of the response is
        // returned.
        return (Boolean) (cu.k_2.g(result) ? Boolean.FALSE : result);
    }

    @Override
    public yv.a_2 getKoin() {
        return yv.c_2.a_2.a(this);
    }
}
