/*
 * Flutter plugin that forwards engine attach and detach calls, and Android intents, to a
 * TitleCardView obtained through Koin. Every forwarding method goes through the same Lazy, so all
 * calls reach one shared TitleCardView instance.
 */
package app.offline;

import android.content.Intent;

import app.offline2.TitleCardView;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.KoinComponent;
import org.koin.core.scope.Scope;

public final class VirtuosoFlutterPlugin implements FlutterPlugin, KoinComponent {

    public final Lazy<TitleCardView> serviceLazy;

    /**
     * Koin must already be started when the plugin is constructed, because the root scope is
     * fetched in this constructor.
     */
    public VirtuosoFlutterPlugin() {
        // the scope is taken right away, the service is only resolved on first use
        Scope rootScope = getKoin().getRootScope();
        serviceLazy = LazyKt.lazy(
                () -> rootScope.get(Reflection.getOrCreateKotlinClass(TitleCardView.class), null, null));
    }

    public final TitleCardView getPluginService() {
        return serviceLazy.getValue();
    }

    @Override
    public Koin getKoin() {
        // Delegates to KoinComponent's default implementation to find the Koin container.
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final void handleIntent(Intent intent) {
        // Whichever of handleIntent or onAttachedToEngine runs first triggers the Koin lookup;
        // later calls reuse the cached service.
        getPluginService().handleIntent(intent);
    }

    @Override public void onAttachedToEngine(
            FlutterPluginBinding flutterPluginBinding
    ) {
        getPluginService().onAttachedToEngine(flutterPluginBinding);
    }

    @Override public void onDetachedFromEngine(
            FlutterPluginBinding flutterPluginBinding
    ) {
        getPluginService().onDetachedFromEngine(flutterPluginBinding);
    }

}
