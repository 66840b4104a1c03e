package web.client;

import android.webkit.JavascriptInterface;

import json.JsonDispatcher;
import json.JsonListener;
import analytics.AnalyticsConfig;
import web.url.NavigationListener;

/**
 * javascript bridge propose functionality from java for javascript in the
 * web view
 * <p/>
 * usage :
 * one needs to add the interface to the web view with
 * {@code webView.addJavascriptInterface}
 */
public class JsBridge {

    /**
     * navigationListener that may not be set for each case
     */
    public final NavigationListener navigationListener;

    /**
     * Created in the constructor from the channel; every track call goes through it.
     */
    public final JsonListener jsonListener;

    /**
     * we need the host webContainer in order to call the different methods
     */
    public final WebContainer container;

    /**
     * constructor of the bridge
     *
     * @param container
     *       the web container to close or open it when needed.
     * @param navListener
     *       the navigation listener
     * @param channel
     *       a channel we push out the commands from the javascript
     */
    public JsBridge(WebContainer container, NavigationListener navListener, AnalyticsConfig channel) {
        this.container = container;
        this.navigationListener = navListener;
        this.jsonListener = new JsonDispatcher(channel);
    }

    /**
     * JavaScript calls these methods on a WebView background thread, not the main thread.
     * Exceptions are caught so a malformed payload does not propagate into the page's call.
     */
    @JavascriptInterface
    public void trackScreen(String json) {
        try {
            this.jsonListener.onUpdate(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void trackAction(String json) {
        try {
            this.jsonListener.onInfo(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void trackError(String json) {
        try {
            this.jsonListener.onError(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Save Secure String In Memory
     */
    @JavascriptInterface
    public void saveSecureString(String accessToken) {
        try {
            if (this.navigationListener != null) {
                // With no navigation listener the value is dropped without notice.
                this.navigationListener.setFlowKey(accessToken);
            }
        } catch (Exception ex) {
            StringBuilder builder = new StringBuilder();
            builder.append("JS bridge: ");
            builder.append(ex.toString());
        }
    }

    /**
     * Retrieve the secure string from in-memory
     */
    @JavascriptInterface
    public String restoreSecureString() {
        // Returns an empty string when there is no listener or reading throws, so the page gets a
        // string in those cases.
        String result;
        try {
            if (this.navigationListener != null) {
                result = this.navigationListener.getFlowKey();
            } else {
                result = "";
            }
        } catch (Exception ex) {
            StringBuilder builder = new StringBuilder();
            builder.append("JS bridge: ");
            builder.append(ex.toString());
            result = "";
        }
        return result;
    }

    /**
     * Clears the secureString in memory
     */
    @JavascriptInterface
    public void clearSecureString() {
        try {
            if (this.navigationListener != null) {
                // Does nothing when no navigation listener is set.
                this.navigationListener.clear();
            }
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            builder.append("JS bridge: ");
            builder.append(e.toString());
        }
    }

    /**
     * call the container to hide the activity overlay
     */
    @JavascriptInterface
    public void hideActivity() {
        // A null container makes this call from the page do nothing. The call arrives on the
        // bridge thread, not the main thread.
        if (this.container != null) {
            this.container.hideContainer();
        }
    }

    /**
     * call the container to show the activity overlay
     */
    @JavascriptInterface
    public void showActivity() {
        // Same null check and thread as hideActivity.
        if (this.container != null) {
            this.container.showContainer();
        }
    }
} //JsBridge
