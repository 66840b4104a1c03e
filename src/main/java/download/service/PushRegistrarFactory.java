package download.service;

import android.content.Context;

import app.push.PushRegistrarImpl;

import pu.l_2;

import qu.i_2;
import qu.k_2;

public final class PushRegistrarFactory extends i_2 implements l_2<Context, PushRegistrarImpl> {
    public static final PushRegistrarFactory INSTANCE = new PushRegistrarFactory();

    public PushRegistrarFactory() {
        super(1, PushRegistrarImpl.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
    }

    @Override
    public final PushRegistrarImpl a(Context context) {
        k_2.f(context, "p0");
        return new PushRegistrarImpl(context);
    }
}
