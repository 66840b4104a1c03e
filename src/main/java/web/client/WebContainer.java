package web.client;

/**
 * Abstraction of the container hosting a WebView.
 */
public interface WebContainer {

    /**
     * Shows the container.
     */
    public void showContainer();


    /**
     * Hides the container.
     */
    public void hideContainer();

    /**
     * Opens a url string.
     */
    public void openUrl(String m_load_url);

} //WebContainer
