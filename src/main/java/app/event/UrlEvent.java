package app.event;

/**
 * How an in-app web page is set up: its layout and views, its background, the host whose pages it
 * keeps in the web view, and the URL scheme that the page uses to call back into the app.
 */
public interface UrlEvent {

    /** The layout that holds the web view and its progress view. */
    int getLayoutId();

    int getProgressViewId();

    int getWebViewId();

    int getBackgroundColor();

    /** The host whose pages load inside the web view. */
    String getHost();

    /** URLs that start with this scheme are app callbacks, not pages. */
    String getUrlScheme();
}
