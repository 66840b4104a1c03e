/*
 * A Koin factory lambda that builds the single NotificationStringsPreferences from the Android
 * context in the scope. It does not use its definition parameters.
 */
package app.di2;

import app.notifications.NotificationStringsPreferences;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.scope.Scope;

public final class MediaSourceFactory extends Lambda<NotificationStringsPreferences> implements Function2<Scope, org.koin.core.parameter.DefinitionParameters, NotificationStringsPreferences> {
    public static final MediaSourceFactory INSTANCE = new MediaSourceFactory();

    public MediaSourceFactory() {
        super(2);
    }

    @Override // Function2
    public final NotificationStringsPreferences invoke(Scope scope, org.koin.core.parameter.DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // Because the binding is a singleton, this constructor runs once, on first request.
        return new NotificationStringsPreferences(org.koin.android.ext.koin.ModuleExtKt.androidContext(scope));
    }
}
