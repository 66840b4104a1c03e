/*
 * Builds the concrete push registrar from a Context for PushRegistrarHolder. The Lambda arity of 1
 * matches the single Context argument.
 */
package download.service;

import android.content.Context;


import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class PushRegistrarFactory extends Lambda<app.push.PushRegistrar> implements Function1<Context, app.push.PushRegistrar> {
    public static final PushRegistrarFactory INSTANCE = new PushRegistrarFactory();

    public PushRegistrarFactory() {
        super(1);
    }

    @Override
    public final app.push.PushRegistrar invoke(Context context) {
        // Fails fast on a null context; otherwise each call constructs a new registrar.
        Intrinsics.checkNotNullParameter(context, "p0");
        return new app.push.PushRegistrar(context);
    }
}
