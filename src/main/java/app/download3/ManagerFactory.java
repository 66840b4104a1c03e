package app.download3;

import android.content.Context;

import eventrepository.SettingsRepositoryImpl;

import pu.l_2;

import qu.i_2;
import qu.k_2;

public final class ManagerFactory extends i_2 implements l_2<Context, SettingsRepositoryImpl> {

    public final static ManagerFactory FACTORY = new ManagerFactory();

    public ManagerFactory() {
        // Arity 1 and the descriptor name SettingsRepositoryImpl's constructor taking a Context,
        // matching a(Context) below.
        super(1, SettingsRepositoryImpl.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
    }

    @Override
    public final SettingsRepositoryImpl a(Context context) {
        k_2.f(context, "p0");
        // Creates a new repository on every call; no caching happens here.
        return new SettingsRepositoryImpl(context);
    }
}
