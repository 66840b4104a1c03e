package app.viper.engine;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.viper.ViperConfiguration;
import app.viper.ViperStartConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import telvitro.TelviTroView;

/**
 * The viper client: the tree's telvitro.TelviTroView page, shown in the view that the AndroidViperView platform
 * views wrap. setConfiguration makes the client for the service (its secret, with the origin as the page's base
 * URL) and hands it the service URL, API key and tenant; start hands it the session token and the cache data that
 * Dart kept, then starts it. The client's errors go to the error callback as their ErrorID ordinals, and the cache
 * data it asks the app to keep goes to the cache callback.
 */
public final class ViperEngine {
    /** Reported when start is called before setConfiguration. */
    public static final int ERROR_NOT_CONFIGURED = -1;

    public final Context context;
    public final Function1<Integer, Unit> onError;
    public final Function1<String, Unit> onCache;
    private FrameLayout view;
    private TelviTroView client;
    private String token;

    public ViperEngine(Context context, Function1<Integer, Unit> onError, Function1<String, Unit> onCache) {
        this.context = context;
        this.onError = onError;
        this.onCache = onCache;
    }

    public View getView() {
        if (view == null) {
            view = new FrameLayout(context);
        }
        return view;
    }

    public void setConfiguration(ViperConfiguration configuration) {
        FrameLayout parent = (FrameLayout) getView();
        if (client != null) {
            client.stop();
            parent.removeView(client);
            client.destroy();
        }
        client = new TelviTroView(context, configuration.getSecret(), configuration.getOrigin());
        client.addErrorListener((source, id, message) -> onError.invoke(id.ordinal()));
        client.addCacheDataListener((source, data) -> onCache.invoke(data));
        client.setURL(configuration.getServiceUrl());
        client.setApiKey(configuration.getApiKey());
        client.setTenant(configuration.getTenant());
        if (token != null) {
            client.setToken(token);
        }
        parent.addView(client);
    }

    /** A new token goes to the client at once; it is also kept for a client made later. */
    public void setToken(String token) {
        this.token = token;
        if (client != null) {
            client.setToken(token);
        }
    }

    public void start(ViperStartConfig config) {
        if (client == null) {
            onError.invoke(ERROR_NOT_CONFIGURED);
            return;
        }
        setToken(config.getToken());
        client.setCacheData(config.getCache());
        client.start();
    }

    public void stop() {
        if (client != null) {
            client.stop();
        }
    }
}
