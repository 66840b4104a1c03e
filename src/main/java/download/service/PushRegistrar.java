/*
 * Declares push registration operations. It also exposes a shared holder that obtains the
 * registrar from a Context through PushRegistrarFactory.
 */
package download.service;

import android.content.Context;

import com.briridor.common.utility.InterfaceSingeltonHolder;
import com.briridor.virtuososdk.client.IPushRegistrationObserver;

import kotlin.jvm.internal.Intrinsics;

public interface PushRegistrar {
    PushRegistrarHolder HOLDER = PushRegistrarHolder.INSTANCE;

    int register(IPushRegistrationObserver observer);

    void unregister();

    String getRegistrationId();

    void setRegistrationId(String registrationId);

    String getSenderId();

    /**
     * The type parameters name the exposed interface, the Context argument and the concrete class
     * the factory builds.
     */
    public final class PushRegistrarHolder extends InterfaceSingeltonHolder<PushRegistrar, Context, app.push.PushRegistrar> {
        public static final PushRegistrarHolder INSTANCE = new PushRegistrarHolder();

        public PushRegistrarHolder() {
            super(PushRegistrarFactory.INSTANCE);
        }

        /**
         * Rejects a null context with Kotlin's parameter check before delegating to the inherited
         * lookup.
         */
        public PushRegistrar getInstance(Context arg) {
            Intrinsics.checkNotNullParameter(arg, "arg");
            return super.getInstance(arg);
        }
    }
}
