/*
 * Shows a web-based flow in a fragment. newInstance puts the start URL in the argument bundle, and
 * onCreateView reads it back, takes its collaborators from the hosting activity, sets up the web
 * page and loads the URL. Flow results reach onFlowAction and are sent to the host by type, or by
 * whether a user name is present. The host, navigator and webView fields are set only in
 * onCreateView, so the other methods rely on it having run first.
 */
package app.flow;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import error.ErrorCallback;
import event.UrlEvent;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.model.TripleIdentity;
import navigation.Environment2;
import navigation.FlowNavigator;
import navigation.NavigationListener;
import app.host.PlayerCallbacks;
import session.FlowSession;
import web.client.BaseWebViewClient;
import web.client.WebClientFactory;
import web.client.WebPage;

public class InAppFlowFragment extends Fragment implements BackHandler, ErrorCallback<TripleIdentity>, Environment2, NavigationListener {

    public PlayerCallbacks host;
    public WebPage webView;
    public FlowNavigator navigator;

    public static Fragment newInstance(String url) {
        Bundle bundle = new Bundle();
        Fragment fragment = new InAppFlowFragment();
        bundle.putString("FLOW_URL", url);
        // The URL goes in under FLOW_URL, the key that onCreateView reads back through V().
        fragment.a2(bundle);
        return fragment;
    }

    // The flow key is stored encoded and decoded on read.
    @Override
    public String getFlowKey() {
        SharedPreferences statusPref = getContext().getSharedPreferences("IAF_PREF", Context.MODE_PRIVATE);
        // When the key is absent, the empty string is still passed through decode.
        return host.getConfig().decode(statusPref.getString("IN_APP_FLOW_KEY", ""));
    }

    @Override
    public void setFlowKey(String userName) {
        SharedPreferences statusPref = getContext().getSharedPreferences("IAF_PREF", Context.MODE_PRIVATE);
        statusPref.edit().putString("IN_APP_FLOW_KEY", host.getConfig().encode(userName)).apply();
    }

    @Override
    public void showError(int errorCode, CharSequence message, WebPage view) {
        navigator.handleError(getActivity(), errorCode, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.S0(savedInstanceState);
        View v = inflater.inflate(LayoutIds.layoutId, container, false);
        String url = V().getString("FLOW_URL");
        // This cast throws ClassCastException unless the hosting activity implements
        // PlayerCallbacks.
        host = (PlayerCallbacks) getActivity();
        FlowSession listener = host.getTimer();
        navigator = host.getListener();
        webView = v.findViewById(ViewIds.viewId);
        BaseWebViewClient client = WebClientFactory.create(listener.getOptions(), InAppFlowFragment.this, this, 1);
        // With no client the page is neither set up nor loaded, but the inflated view is still
        // returned.
        if (client != null) {
            webView.setup(client, listener.getOptions(), InAppFlowFragment.this);
            webView.loadFlow(url);
        }
        return v;
    }

    @Override
    public void clear() {
        // Clears the whole IAF_PREF file, including the stored flow key.
        getContext().getSharedPreferences("IAF_PREF", Context.MODE_PRIVATE).edit().clear().apply();
    }

    @Override
    public void onBackPressed() {
        // Ends the activity only when the page has no history; otherwise this method does nothing.
        if (!webView.canGoBack()) getActivity().finish();
    }

    public final void routeAccount(String action, String userName) {
        if (userName != null) {
            host.sendEvent(action, userName);
        } else {
            host.loadUrl(action);
        }
    }

    public final void routeByType(String action, String userName, String type) {
        // A null type would throw here; onFlowAction calls this only with a non-null type. Any
        // type not listed, such as an empty string, finishes the host.
        switch (type) {
            case "forgot_password":
                host.sendData(action, userName);
                break;
            case "forgot_username":
                host.loadUrl(action);
                break;
            case "registration":
                host.sendEvent(action, userName);
                break;
            default:
                host.finish();
        }
    }

    @Override
    public void onFlowAction(TripleIdentity actionToUsernameToUsertype) {
        String action = actionToUsernameToUsertype.getFirst(),
                userName = actionToUsernameToUsertype.getSecond(),
                type = actionToUsernameToUsertype.getThird();
        // Example: the triple (action, name, "registration") ends in host.sendEvent(action, name).
        // With a null type and a null name it becomes host.loadUrl(action).
        if (type != null) routeByType(action, userName, type);
        else routeAccount(action, userName);
    }

    @Override
    public void onUrlIntercepted(String actionType, Uri uri, WebView view, UrlEvent code) {
        // Only this one action type finishes the host, and every other intercepted URL is ignored
        // here; a null actionType throws.
        if (actionType.equals("IAFHGOC002")) {
            host.finish();
        }
    }
}
