package web.client;

/**
 * Bean class to store the WebView state:
 */
public class WebViewState {

    /**
     * Set when a URL with the custom scheme was intercepted at page start; cleared when a page finishes or a regular page starts.
     */
    public boolean failed;


    /**
     * URL to open in the container once the current page has finished loading.
     */
    public String currentUrl;

    /**
     * Flag cleared when a page starts loading.
     */
    public boolean blank;


    /**
     * Flag to clear the form data and the browser cache once.
     */
    public boolean cacheClearPending;


    /**
     * Flag to delete navigation history once after first (not about:blank) loading.
     */
    public boolean historyPending;

    /**
     * Set when a load error was reported; cleared when a new page starts loading.
     */
    public boolean ready;

    public String getCurrentUrl() {
        return this.currentUrl;
    }

    public boolean hasCurrentUrl() {
        // An empty URL is treated like null, so no openUrl follows.
        return ((this.currentUrl != null) && !this.currentUrl.isEmpty());
    }

    public boolean isFailed() {
        return this.failed;
    }

    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    public boolean isBlank() {
        return this.blank;
    }

    /**
     * Defaults to false and this class never sets it, so cache clearing happens only after a
     * caller sets it true.
     */
    public boolean isCacheClearPending() {

        return this.cacheClearPending;
    }

    /**
     * Defaults to false, so history clearing happens only after a caller sets it true.
     */
    public boolean isHistoryPending() {
        return this.historyPending;
    }

    /**
     * Here ready means a load error was reported, not that a page is usable.
     */
    public boolean isReady() {
        return this.ready;
    }

    public void setBlank(boolean flag) {

        this.blank = flag;
    }

    public void setFailed(boolean flag) {

        this.failed = flag;
    }

    public void setCacheClearPending(boolean status) {
        this.cacheClearPending = status;
    }

    public void setHistoryPending(boolean status) {
        this.historyPending = status;
    }

    public void setReady(boolean flag) {
        this.ready = flag;
    }

}
