/*
 * Holds an Android Context as a ContextProvider and rejects a null context at construction.
 */
package app.context;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class ContextHolder implements ContextProvider {

    public final Context context;

    public ContextHolder(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }
}
