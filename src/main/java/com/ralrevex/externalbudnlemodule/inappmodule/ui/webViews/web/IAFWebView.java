/*
 * Hosts a WebView inside a FrameLayout. setup inflates a layout chosen by the UrlEvent, finds the
 * progress view and WebView by the event's ids, and hands both, with a new WebViewState, to the
 * supplied client. It then sets storage, cookies, a JavaScript bridge and a console handler.
 * openUrl then loads pages through resetAndLoad, and showContainer and hideContainer toggle the
 * progress view. setup or inflateWebView must run before openUrl or canGoBack, because webView and
 * contentBridge stay null until then.
 */
package com.ralrevex.externalbudnlemodule.inappmodule.ui.webViews.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.event.UrlEvent;

import analytics.AnalyticsConfig;
import web.url.NavigationListener;

import web.client.BaseWebViewClient;
import web.client.JsBridge;
import web.client.WebPage;
import web.client.WebViewState;

public class IAFWebView extends FrameLayout implements WebPage
{
    /**
     * These three fields are public and are all assigned in inflateWebView; progressView may stay
     * null if the layout lacks that id.
     */
    public WebView     webView;
    public WebViewState contentBridge;
    public View        progressView;

    public IAFWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Posts only when the view exists and its visibility differs, so repeated show or hide calls
     * queue nothing; View.post applies the change on the UI thread.
     */
    private void setProgressVisibility(final int visibility)
    {
        if (progressView != null && progressView.getVisibility() != visibility)
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    progressView.setVisibility(visibility);
                }
            });
        }
    }

    @Override
    public void setup(BaseWebViewClient webViewClient, UrlEvent urlEvent, NavigationListener navigationListener)
    {
        // Passes a null AnalyticsConfig, so the JsBridge built in configureSettings receives null
        // analytics on this path.
        inflateWebView(webViewClient, urlEvent, navigationListener, null);
    }

    @Override
    public void showContainer()
    {
        setProgressVisibility(VISIBLE);
    }

    @Override
    public void hideContainer()
    {
        setProgressVisibility(GONE);
    }

    @Override
    public void openUrl(String url)
    {
        resetAndLoad(url);
    }

    @Override
    public boolean canGoBack()
    {
        // Consumes a back step: with history it navigates back and returns true, otherwise it
        // returns false and leaves back handling to the caller.
        if (webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void inflateWebView(BaseWebViewClient webViewClient, UrlEvent urlEvent, NavigationListener navigationListener, AnalyticsConfig analyticsEvent)
    {
        // With this view as root, View.inflate attaches the layout here and returns the root, so
        // the lookups below search the inflated children.
        View webViewLayout = View.inflate(getContext(), urlEvent.getLayoutId(), this);

        progressView = webViewLayout.findViewById(urlEvent.getProgressViewId());
        webView = (WebView) webViewLayout.findViewById(urlEvent.getWebViewId());
        contentBridge = new WebViewState();

        // The client gets the same WebViewState that resetAndLoad later flags, and is attached
        // before settings are applied.
        webViewClient.attach(webView, this, contentBridge);

        configureSettings(urlEvent.getBackgroundColor(), navigationListener, analyticsEvent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public final void configureSettings(int backgroundColor, NavigationListener navigationListener, AnalyticsConfig analyticsEvent)
    {
        WebSettings webSettings = webView.getSettings();
        CookieManager manager = CookieManager.getInstance();

        webSettings.setDomStorageEnabled(true);

        webSettings.setAppCacheEnabled(true);
        // Cache and database files live under the app's private files directory, in the cache and
        // databases subfolders.
        webSettings.setAppCachePath(getContext().getFilesDir().getAbsolutePath() + "/cache");

        webSettings.setAllowFileAccess(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(getContext().getFilesDir().getAbsolutePath() + "/databases");

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setSaveFormData(true);

        // setAcceptCookie acts process-wide through the CookieManager singleton, while third-party
        // cookie acceptance is set for this WebView only.
        manager.setAcceptCookie(true);
        manager.setAcceptThirdPartyCookies(webView, true);

        // Page scripts reach the bridge as window.Android; it gets this view, the navigation
        // listener and an analytics config that is null when reached through setup.
        webView.addJavascriptInterface(new JsBridge(this, navigationListener, analyticsEvent), "Android");

        webView.setBackgroundColor(backgroundColor);
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
            {
                new StringBuilder().append("blocked: ").append(consoleMessage.message());
                // Returning true marks every console message as handled, so the WebView does not
                // pass it to its default logging.
                return true;
            }
        });
    }

    public final void resetAndLoad(String url)
    {
        // The order is fixed: blank page first, then the pending-history flag on the shared state,
        // then cleared form data, and only then the target URL.
        webView.loadUrl("about:blank");
        contentBridge.setHistoryPending(true);
        webView.clearFormData();

        webView.loadUrl(url);
    }
}
