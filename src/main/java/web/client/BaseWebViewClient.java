package web.client;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient linked with the container hosting the WebView and with the WebView state.
 * The links are set by {@code BaseWebViewClient#attach}.
 */
public abstract class BaseWebViewClient extends WebViewClient {

    /**
     * Callback interface to hide / display the WebView's container.
     */
    public WebPage container;

    /**
     * Current WebView's state.
     */
    public WebViewState state;


    /**
     * Entry point for initializing this instance links with a container and a state.
     *
     * @param webView
     *       the WebView to control
     * @param webPage
     *       the container that contains that WebView to be notified on WebView changes
     * @param webViewState
     *       the state of that WebView
     */
    public void attach(WebView webView, WebPage webPage, WebViewState webViewState) {
        this.container = webPage;
        this.state = webViewState;
        // The links are set before this client is registered, so callbacks fired by the WebView
        // find the container and the state already in place.
        webView.setWebViewClient(this);
    } //attach
} //BaseWebViewClient
