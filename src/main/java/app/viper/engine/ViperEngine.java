package app.viper.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.viper.ViperConfiguration;
import app.viper.ViperStartConfig;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs the viper web client in a WebView that the AndroidViperView platform view shows. The
 * configuration names the service (URL, API key, tenant, secret, origin); start loads the service
 * with the session token and the cache the Dart side handed over. The page reports back through
 * the "ViperBridge" JavaScript interface: a new cache string goes to the cache callback, an error
 * code to the error callback. Load errors are reported as their WebView error codes.
 */
public final class ViperEngine {
    /** Reported when start is called before setConfiguration gave a service URL. */
    public static final int ERROR_NOT_CONFIGURED = -1;

    public final Context context;
    public final Function1<Integer, Unit> onError;
    public final Function1<String, Unit> onCache;
    private WebView webView;
    private ViperConfiguration configuration;
    private String token;
    private boolean running;

    public ViperEngine(Context context, Function1<Integer, Unit> onError, Function1<String, Unit> onCache) {
        this.context = context;
        this.onError = onError;
        this.onCache = onCache;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public View getView() {
        if (webView == null) {
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.addJavascriptInterface(new Bridge(), "ViperBridge");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if (request == null || request.isForMainFrame()) {
                        ViperEngine.this.onError.invoke(error != null ? error.getErrorCode() : WebViewClient.ERROR_UNKNOWN);
                    }
                }
            });
        }
        return webView;
    }

    public void setConfiguration(ViperConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * A new token is passed to the running client; it is also used by the next start.
     */
    public void setToken(String token) {
        this.token = token;
        if (running && webView != null) {
            webView.evaluateJavascript("window.viper && window.viper.setToken(" + quote(token) + ");", null);
        }
    }

    public void start(ViperStartConfig config) {
        this.token = config.getToken();
        ViperConfiguration configuration = this.configuration;
        if (configuration == null || configuration.getServiceUrl() == null) {
            onError.invoke(ERROR_NOT_CONFIGURED);
            return;
        }
        Uri uri = Uri.parse(configuration.getServiceUrl()).buildUpon()
                .appendQueryParameter("cache", config.getCache() != null ? config.getCache() : "")
                .build();
        Map<String, String> headers = new HashMap<>();
        if (token != null) {
            headers.put("Authorization", "Bearer " + token);
        }
        if (configuration.getApiKey() != null) {
            headers.put("X-Api-Key", configuration.getApiKey());
        }
        if (configuration.getTenant() != null) {
            headers.put("X-Tenant", configuration.getTenant());
        }
        if (configuration.getSecret() != null) {
            headers.put("X-Api-Secret", configuration.getSecret());
        }
        if (configuration.getOrigin() != null) {
            headers.put("Origin", configuration.getOrigin());
        }
        running = true;
        ((WebView) getView()).loadUrl(uri.toString(), headers);
    }

    public void stop() {
        running = false;
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
        }
    }

    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /** What the viper page calls. */
    public final class Bridge {
        @JavascriptInterface
        public void onCache(String cache) {
            if (cache != null) {
                onCache.invoke(cache);
            }
        }

        @JavascriptInterface
        public void onError(int code) {
            ViperEngine.this.onError.invoke(code);
        }
    }
}
