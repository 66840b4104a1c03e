/*
 * Extends WebContainer with a setup step taking a client, a URL configuration and a navigation
 * listener, plus a canGoBack query.
 */
package web.client;

import app.event.UrlEvent;
import web.url.NavigationListener;

public interface WebPage extends WebContainer {

    void setup(BaseWebViewClient webClient, UrlEvent webConfig, NavigationListener navigationListener);

    boolean canGoBack();
}
