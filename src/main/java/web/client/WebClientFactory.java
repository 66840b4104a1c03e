package web.client;

import app.error.ErrorCallback;
import app.event.UrlEvent;
import app.model.WebContext;
import web.url.Environment2;

/**
 * Encapsulates the instantiation of a {@code BaseWebViewClient} instance.
 */
public final class WebClientFactory {

    /**
     * Factory method to provide the implementation of the {@code BaseWebViewClient}.
     *
     * @param webConfig -
     *       @see ConfiguredWebViewClient
     * @param errorCallback -
     *       @see ConfiguredWebViewClient
     * @param env -
     *       @see ConfiguredWebViewClient
     * @param argCase -
     *       0 for the default client, 1 for the configured client, null otherwise
     */
    public static BaseWebViewClient create(final UrlEvent webConfig, final ErrorCallback<? extends WebContext> errorCallback, final Environment2 env, final int argCase) {
        final BaseWebViewClient webViewClient;
        // Values other than 0 and 1 yield null, so callers must check the result before calling
        // attach. Case 1 builds the configured client with the given configuration, callback and
        // environment.
        switch (argCase) {
            case 0:
                webViewClient = createDefault(webConfig, errorCallback, env);
                break;
            case 1:
                webViewClient = new ConfiguredWebViewClient(webConfig, errorCallback, env);
                break;
            default:
                webViewClient = null;
                break;
        }
        return webViewClient;
    } //create

    public static BaseWebViewClient createDefault(UrlEvent webConfig, ErrorCallback<? extends WebContext> errorCallback, Environment2 env) {
        final ConfiguredWebViewClient webViewClient;
        webViewClient = null;
        return webViewClient;
    } //createDefault
} //WebClientFactory
