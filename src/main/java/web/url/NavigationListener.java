package web.url;

/**
 * Keeps the key of an in-app flow for the web page: the page stores it, reads it back and clears it
 * through the JavaScript bridge.
 */
public interface NavigationListener {

    String getFlowKey();

    void setFlowKey(String key);

    void clear();
}
