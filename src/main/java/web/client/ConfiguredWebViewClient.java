package web.client;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

import app.error.ErrorCallback;
import app.event.UrlEvent;
import web.url.DefaultUrlRouter;
import web.url.Environment2;
import web.url.UrlRouter;

/**
 * WebView client that:
 * <p/>
 * 1. Hands URLs starting with the configured custom scheme to a {@code UrlRouter}.
 * 2. Reports load errors of the main host pages to an {@code ErrorCallback}.
 * 3. Shows / hides the container around page loads.
 */
public class ConfiguredWebViewClient extends BaseWebViewClient {
    /**
     * Error reporting callback.
     */
    public final ErrorCallback errorReporter;

    /**
     * WebView-related configuration: main host and custom URL scheme.
     */
    public final UrlEvent webConfig;

    /**
     * Router handling the URLs with the custom scheme.
     */
    public final UrlRouter urlRouter;


    /**
     * Public constructor of the configured WebViewClient
     *
     * @param webConfig
     *       WebView-related configuration
     * @param errorCallback
     *       see {@code this#errorReporter}
     * @param env
     *       environment handed to the URL router
     */
    public ConfiguredWebViewClient(final UrlEvent webConfig, final ErrorCallback errorCallback, final Environment2 env) {

        // Set error reporting callback.
        this.errorReporter = errorCallback;

        // Sets WebView-related configuration.
        this.webConfig = webConfig;

        // Instantiate the URL router.
        this.urlRouter = new DefaultUrlRouter(this.webConfig, errorCallback, env);
    }

    /**
     * WebViewClient entry point
     */
    @Override
    public void attach(final WebView webView, final WebPage webPage, final WebViewState webViewState) {

        // Callbacks read the container and state fields set by the base attach; before attach they
        // are null.
        super.attach(webView, webPage, webViewState);

        // Hand the state and the container to the router
        this.urlRouter.bind(webViewState, webPage);
    } //attach

    /**
     * Check the instance status to know if we should clear cache of the WebView.
     *
     * @param webView
     *       instance
     */
    public final void clearWebData(final WebView webView) {
        // Runs at most once per pending flag, because the flag is reset below. clearCache(false)
        // clears the in-memory cache but keeps disk files.
        if (this.state.isCacheClearPending()) {
            webView.clearFormData();
            webView.clearCache(false);
            // Clear data only once
            this.state.setCacheClearPending(false);
        }
    } //clearWebData

    /**
     * Check the instance status and the loading URL to know if we should clear history of the WebView.
     * <p/>
     * - Check that history clearing is still pending and that loading URL is not about:blank.
     *
     * @param webView
     *       instance
     * @param pUrl
     *       that just has finished loading
     */
    public final void clearHistoryOnFirstLoad(final WebView webView, final String pUrl) {
        if (!this.state.isHistoryPending()) {
            return;
        }
        // about:blank loads keep history pending, so the first real page clears it. For example,
        // about:blank followed by a host page clears history after the host page.
        if (!pUrl.equals("about:blank")) {
            // Clear history once after the first real url is loaded
            webView.clearHistory();
            // The history flag is reset before the cache step, so this branch runs once. The cache
            // is cleared only if its own flag is also pending.
            this.state.setHistoryPending(false);
            clearWebData(webView);
        }
    } //clearHistoryOnFirstLoad

    /**
     * Check whether the url points to the favicon.ico file.
     *
     * @param string
     *       instance
     * @return true if the url contains favicon.ico.
     */
    public final boolean isFaviconUrl(final String string) {
        // Matches anywhere in the URL, so a query parameter containing favicon.ico also counts.
        return string.contains("favicon.ico");
    }

    /**
     * Check the input object to know if it is a page of the main host.
     *
     * @param pUrl
     *       uri the user was navigating to
     * @return true if the file is not an api, a token, and is on the web hosted domain.
     */
    public final boolean isMainHostPage(final Uri pUrl) {
        final String pHost = pUrl.getHost();
        final String pPath = pUrl.getEncodedPath();
        // The host must equal the configured host exactly, so a subdomain does not match. Path
        // checks use the encoded path, so escaped segments are compared in their escaped form.
        // API, token and favicon requests are excluded, so their failures are not reported as page
        // errors.
        return pHost != null && pHost.equals(this.webConfig.getHost()) && pPath != null && !pPath.contains("/peal/api/") && !pPath.contains("/oauth/oauth20/token") && !this.isFaviconUrl(pUrl.toString());
    } //isMainHostPage

    /**
     * Check the url to know if it belongs to the main host.
     *
     * @param hostUrl
     *       received from a WebView callback
     * @return true if url contains the host and does not concern rest or oauth.
     */
    public final boolean isMainHostUrl(final String hostUrl) {
        // This is a substring test over the whole URL string. It is looser than isMainHostPage,
        // because the host may appear anywhere, for example in a query string.
        return hostUrl.contains(this.webConfig.getHost()) && !hostUrl.contains("/peal/api/") && !hostUrl.contains("/oauth/oauth20/token") && !this.isFaviconUrl(hostUrl);
    }


    /**
     * Handle errors of a WebView page load (before Android M)
     *
     * @param view
     *       the WebView instance
     * @param errorCode
     *       the error code detected
     * @param description
     *       the error description provided by WebView
     * @param failingUrl
     *       the failing uri
     */
    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {

        super.onReceivedError(view, errorCode, description, failingUrl);

        // Continue only if the url is unknown or belongs to the main host
        if (failingUrl == null || this.isMainHostUrl(failingUrl)) {
            final StringBuilder message = new StringBuilder();
            message.append("onReceivedError() called with: view = [");
            message.append(view);
            message.append("], errorCode = [");
            message.append(errorCode);
            message.append("], description = [");
            message.append(description);
            message.append("], failUrl = [");
            message.append(failingUrl);
            message.append("]");
            // A null failing URL is reported like a main-host failure. This callback gets only a
            // string, so the looser substring check applies.
            this.reportError(errorCode, description);
        } //if
    }

    /**
     * Handle errors of a WebView page load (Android 6+)
     *
     * @param view
     *       the WebView instance
     * @param request
     *       the failing request
     * @param error
     *       the received error
     */
    @TargetApi(23)
    @Override
    public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {

        super.onReceivedError(view, request, error);

        final Uri url = request.getUrl();

        // This overload also fires for subresources; the exact-host filter keeps other hosts, API,
        // token and favicon failures out of reporting.
        if ((url == null) || this.isMainHostPage(url)) {
            final StringBuilder message = new StringBuilder();
            message.append("onReceivedHttpError() called with: view = [");
            message.append(view);
            message.append("], request = [");
            message.append(this.describeRequest(request));
            message.append("], errorResponse = [");
            message.append(this.describeError(error));
            message.append("]");
            // reportError skips the callback while an intercepted custom-scheme load is marked
            // failed.
            this.reportError(error.getErrorCode(), error.getDescription());
        }
    } //onReceivedError

    /**
     * Handle HTTP errors of a WebView page load (Android L+)
     *
     * @param view
     *       the WebView instance
     * @param request
     *       the request with error
     * @param errorResponse
     *       the HTTP error response
     */
    @TargetApi(21)
    @Override
    public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {

        super.onReceivedHttpError(view, request, errorResponse);

        final Uri url = request.getUrl();
        if (url == null || this.isMainHostPage(url)) {
            final StringBuilder message = new StringBuilder();
            message.append("onReceivedHttpError() called with: view = [");
            message.append(view);
            message.append("], request = [");
            message.append(this.describeRequest(request));
            message.append("], errorResponse = [");
            message.append(this.describeResponse(errorResponse));
            message.append("]");
            // The HTTP status, e.g. 404, is passed as the error code and the reason phrase as the
            // description.
            this.reportError(errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
        }
    }


    /**
     * Hand URLs with the custom scheme to the router, use the platform handling otherwise
     *
     * @param view
     *       the WebView Android instance
     * @param url
     *       the URL's string format
     * @return true when the URL is handled, false otherwise
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        boolean handled;

        // URL with the custom scheme
        if ((url.startsWith(this.webConfig.getUrlScheme()))) {
            // Returning true keeps the WebView from loading the custom-scheme URL itself.
            this.urlRouter.route(Uri.parse(url), view);
            handled = true;
        } else {
            handled = super.shouldOverrideUrlLoading(view, url);
        }

        return handled;
    } //shouldOverrideUrlLoading

    /**
     * Hand URLs with the custom scheme to the router, use the platform handling otherwise
     * <p/>
     * Request-based version
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView pView, final WebResourceRequest request) {
        boolean handled;

        // The Uri is turned into a string so that the same prefix test as in the string overload
        // applies.
        final String pUrl = request.getUrl().toString();

        // URL with the custom scheme
        if ((pUrl.startsWith(this.webConfig.getUrlScheme()))) {
            this.urlRouter.route(Uri.parse(pUrl), pView);
            handled = true;
        } else {
            handled = super.shouldOverrideUrlLoading(pView, request);
        }

        return handled;
    } //shouldOverrideUrlLoading


    /**
     * Url fires on every page load and redirects
     *
     * @param view
     *       the WebView Android instance
     * @param url
     *       the URL's string format
     * @param favicon
     *       the page favicon
     */
    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {

        final StringBuilder message = new StringBuilder();
        message.append("onPageStarted() called with: pView = [");
        message.append(view);
        message.append("], pUrl = [");
        message.append(url);
        message.append("], pFavicon = [");
        message.append(favicon);
        message.append("]");

        // The container is shown on every start, including redirects. onPageFinished hides it
        // again unless an error was reported.
        this.container.showContainer();
        this.state.setBlank(false);

        // URL with the custom scheme: route it and stop the load
        if (!this.state.isFailed() && url.startsWith(this.webConfig.getUrlScheme())) {
            // The failed mark keeps reportError silent for errors from this stopped load. While it
            // is set, a further custom-scheme start falls to the else branch and is not routed.
            this.state.setFailed(true);
            this.urlRouter.route(Uri.parse(url), view);
            view.stopLoading();
        } else {
            // Clear the flags as the new URL is loading
            this.state.setReady(false);
            // Flags are reset before super, so errors of this new load see a clean state.
            this.state.setFailed(false);

            super.onPageStarted(view, url, favicon);
        }
    } //onPageStarted

    /**
     * Fires after the web document is loaded
     */
    @Override
    public void onPageFinished(final WebView webView, final String pUrl) {

        final StringBuilder message = new StringBuilder();
        message.append("onPageFinished() called with: pView = [");
        message.append(webView);
        message.append("], pUrl = [");
        message.append(pUrl);
        message.append("]");

        // History is cleared before any pending URL is opened below.
        this.clearHistoryOnFirstLoad(webView, pUrl);

        super.onPageFinished(webView, pUrl);
        // No error reported: hide the container
        if (!this.state.isReady()) {
            // ready is true only after reportError, so an errored page keeps the container
            // visible.
            this.container.hideContainer();
        } //if

        // Open the pending URL if there is one
        if (this.state.hasCurrentUrl()) {
            this.container.openUrl(this.state.getCurrentUrl());
            // The pending URL is consumed once, so the next finish does not open it again.
            this.state.setCurrentUrl(null);
        } //if

        // The interception mark is cleared at every finish, so errors of the next load are
        // reported again.
        this.state.setFailed(false);
    } //onPageFinished


    /**
     * Error reporting
     * <p/>
     * - shows the container and passes the error to the error callback
     */
    public final void reportError(int errorCode, CharSequence description) {
        // Mark the error
        this.state.setReady(true);

        // While failed is set, the error is recorded in ready but the callback is not invoked.
        if (!this.state.isFailed()) {

            this.container.showContainer();
            this.errorReporter.onError(errorCode, description, this.container);
        } //if
    } //reportError

    /**
     * Builds a multi-line text form of the error for diagnostic messages.
     */
    public final String describeError(WebResourceError error) {
        StringBuilder b = new StringBuilder();
        b.append("{errorCode = ");
        b.append(error.getErrorCode());
        b.append(";\ndescription = ");
        b.append(error.getDescription());
        b.append("\n}");
        return b.toString();
    }

    public final String describeRequest(WebResourceRequest request) {
        StringBuilder builder = new StringBuilder();
        builder.append("{url = ");
        builder.append(request.getUrl());
        builder.append(";\nmethod = ");
        builder.append(request.getMethod());
        builder.append(";\nrequestHeaders = {");
        Map<String, String> headers = request.getRequestHeaders();
        // One header per line; an empty map leaves an empty braces block.
        for (String key : headers.keySet()) {
            builder.append(key);
            builder.append(": ");
            builder.append(headers.get(key));
            builder.append(";\n");
        }
        builder.append("}\n}");
        return builder.toString();
    }

    /**
     * Same layout as describeRequest, using the response status and headers.
     */
    public final String describeResponse(WebResourceResponse response) {
        StringBuilder builder = new StringBuilder();
        builder.append("{reasonPhrase = ");
        builder.append(response.getReasonPhrase());
        builder.append(";\nstatusCode = ");
        builder.append(response.getStatusCode());
        builder.append(";\nresponseHeaders = {");
        Map<String, String> headers = response.getResponseHeaders();
        for (String key : headers.keySet()) {
            builder.append(key);
            builder.append(": ");
            builder.append(headers.get(key));
            builder.append(";\n");
        }
        builder.append("}\n}");
        return builder.toString();
    }

} //ConfiguredWebViewClient
