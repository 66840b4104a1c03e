/*
 * A Kotlin function object of arity one that builds a new SettingsRepositoryImpl from a Context.
 * Its single shared FACTORY instance is what DownloadManagerHolder passes to its superclass
 * constructor.
 */
package app.download3;

import android.content.Context;

import eventrepository.SettingsRepositoryImpl;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class ManagerFactory extends Lambda<SettingsRepositoryImpl> implements Function1<Context, SettingsRepositoryImpl> {

    public final static ManagerFactory FACTORY = new ManagerFactory();

    public ManagerFactory() {
        // Arity 1 and the descriptor name SettingsRepositoryImpl's constructor taking a Context,
        // matching invoke(Context) below.
        super(1);
    }

    @Override
    public final SettingsRepositoryImpl invoke(Context context) {
        // A null context fails here with Kotlin's null-parameter exception before any repository
        // is built.
        Intrinsics.checkNotNullParameter(context, "p0");
        return new SettingsRepositoryImpl(context);
    }
}
