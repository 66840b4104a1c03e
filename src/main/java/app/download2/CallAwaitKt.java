package app.download2;

import bv.m_2;
import bv.o_2;

import core.types.q_2;

import gu.d_2;

import coroutines.intrinsics.c_2;

import iu.h_2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import qu.k_2;
import qu.l_2;

import r8.g_2;

public final class CallAwaitKt {
    public static final Object awaitResponse(final Call call, d_2<? super Response> continuation) {
        o_2 cancellable = new o_2<>(hu.b_2.b(continuation), 1);

        final m_2 cancellableContinuation = cancellable;
        cancellable.D();

        // cancels the call once the waiting coroutine is cancelled
        final class CancelCallHandler extends l_2 implements pu.l_2 {
            public CancelCallHandler() {
                super(1);
            }

            @Override
            public Object a(Object cause) {
                this.cancelCall((Throwable) cause);
                return q_2.a;
            }

            /**
             * Any exception from cancel() is swallowed so the cancellation path never throws.
             */
            public final void cancelCall(Throwable cause) {
                try {
                    call.cancel();
                } catch (Throwable ignored) {
                }

            }
        }
        // Registered before the request starts, so a cancellation at any later point reaches the
        // call.
        cancellable.l(new CancelCallHandler());
        g_2.a(call, (Callback)(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                g_2.d(call, e);

                try {
                    k_2.f(call, "call");
                    k_2.f(e, "e");
                    // A failure after cancellation, such as the IOException that cancel() itself
                    // produces, is dropped instead of resumed.
                    if (cancellableContinuation.isCancelled()) {
                        return;
                    }

                    d_2 resumeTarget = cancellableContinuation;
                    resumeTarget.i(cu.k_2.b(cu.l_2.a(e)));
                } finally {
                    g_2.e();
                }

            }

            @Override
            public void onResponse(Call call, Response response) {
                g_2.f(call, response);

                try {
                    k_2.f(call, "call");
                    k_2.f(response, "response");
                    // Unlike onFailure, this path resumes without checking for cancellation.
                    d_2 resumeTarget = cancellableContinuation;
                    resumeTarget.i(cu.k_2.b(response));
                } finally {
                    g_2.g();
                }

            }
        }));
        Object result = cancellable.z();
        if (result == c_2.c()) {
            h_2.c(continuation);
        }

        return result;
    }
}
