/*
 * Owns a single lazily built Virtuoso and gates access to it on the authentication flag in
 * OfflinePreferences. The instance is created on the first getVirtuoso call, after the preferences
 * are initialised, and reused by every later call. The runIf methods, getVirtuosoOrNull and
 * isAuthenticated check the preferences flag first, so a caller that is not signed in never causes
 * the Virtuoso to be built through them. isAuthenticated also asks the SDK server.
 */
package app.offline2;

import android.content.Context;

import app.preferences.OfflinePreferences;
import com.briridor.virtuososdk.client.Virtuoso;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class VirtuosoHolder {
    public final Context context;
    public final OfflinePreferences offlinePreferences;
    public final Lazy virtuosoLazy;

    public VirtuosoHolder(Context context, OfflinePreferences offlinePreferences) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(offlinePreferences, "offlinePreferences");
        this.context = context;
        this.offlinePreferences = offlinePreferences;
        // LazyKt.lazy without a mode synchronises initialisation, so concurrent first calls still
        // build a single Virtuoso.
        this.virtuosoLazy = LazyKt.lazy(new VirtuosoFactory());
    }

    public static final Context getContext(VirtuosoHolder holder) {
        return holder.context;
    }

    public static final OfflinePreferences getOfflinePreferences(VirtuosoHolder holder) {
        return holder.offlinePreferences;
    }

    public static Object runIfAuthenticatedOrDefault$default(VirtuosoHolder virtuosoHolder, Function1 callback, Function0 supplier, int mask, Object marker) {
        // Bit 2 of mask drops the supplier, so an unauthenticated call falls back to null.
        if ((mask & 2) != 0) {
            supplier = null;
        }
        return virtuosoHolder.runIfAuthenticatedOr(callback, supplier);
    }

    // creates the Virtuoso instance lazily, after the preferences are initialised
    public final class VirtuosoFactory extends Lambda<Virtuoso> implements Function0<Virtuoso> {
        VirtuosoFactory() {
            super(0);
        }

        @Override
        public final Virtuoso invoke() {
            getOfflinePreferences(VirtuosoHolder.this).ensureInitialised();
            return new Virtuoso(getContext(VirtuosoHolder.this));
        }
    }

    public final Virtuoso requireVirtuoso() {
        // Unlike getVirtuoso, this initialises the preferences on every call, not only when the
        // instance is first built.
        this.offlinePreferences.ensureInitialised();
        return getVirtuoso();
    }

    public final <T> T runIfAuthenticatedOr(Function1<? super Virtuoso, ? extends T> ifAuthenticatedCallback, Function0<? extends T> supplier) {
        Intrinsics.checkNotNullParameter(ifAuthenticatedCallback, "ifAuthenticatedCallback");
        if (this.offlinePreferences.isAuthenticated()) {
            return ifAuthenticatedCallback.invoke(getVirtuoso());
        }
        if (supplier != null) {
            return supplier.invoke();
        }
        // With no authentication and no supplier the result is null, so callers must handle a null
        // return even for a non-null T.
        return null;
    }

    public final <T> T runIfAuthenticated(Function1<? super Virtuoso, ? extends T> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // No supplier is passed, so an unauthenticated call returns null without running callback.
        return (T) runIfAuthenticatedOrDefault$default(this, new VirtuosoCallback<T>(callback), null, 2, null);
    }

    public final Virtuoso getVirtuosoOrNull() {
        if (this.offlinePreferences.isAuthenticated()) {
            return getVirtuoso();
        }
        return null;
    }

    public final Virtuoso getVirtuoso() {
        return (Virtuoso) this.virtuosoLazy.getValue();
    }

    public final boolean isAuthenticated() {
        if (this.offlinePreferences.isAuthenticated()) {
            // Both checks must pass: the preferences flag, then the SDK server status or last
            // contact. The Virtuoso is built only if the flag is set.
            return OfflineUtils.isVirtuosoAuthenticated2(getVirtuoso());
        }
        return false;
    }

    public final void reloadPreferences() {
        this.offlinePreferences.reload();
    }
}
