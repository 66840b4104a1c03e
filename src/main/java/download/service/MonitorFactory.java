package download.service;

import android.content.Context;

import com.briridor.common.utility.h_2;

import pu.l_2;

import qu.i_2;
import qu.k_2;

public final class MonitorFactory extends i_2 implements l_2<Context, h_2> {
    public static final MonitorFactory INSTANCE = new MonitorFactory();

    public MonitorFactory() {
        super(1, h_2.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
    }

    @Override
    public final h_2 a(Context context) {
        k_2.f(context, "p0");
        return new h_2(context);
    }
}
