/*
 * Suspends a coroutine until the OkHttp Callback handed to g_2.a reports a response or a failure,
 * then resumes it with that Response or IOException. awaitResponse follows the suspend-function
 * convention: the caller's continuation comes in last, and the return value is either the result
 * or the COROUTINE_SUSPENDED marker. Cancelling the coroutine cancels the call, and a response
 * that arrives after cancellation is closed.
 */
package app.download2;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

import r8.g_2;

public final class CallAwaitKt {
    public static final Object awaitResponse(final Call call, Continuation<? super Response> continuation) {
        // intercepted wraps the caller's continuation so the resume is dispatched through the
        // caller's dispatcher.
        CancellableContinuationImpl<Response> cancellable = new CancellableContinuationImpl<>(IntrinsicsKt.intercepted(continuation), 1);

        final CancellableContinuation<Response> cancellableContinuation = cancellable;
        // Links the continuation to the caller's job, so cancelling that job cancels this wait.
        cancellable.initCancellability();

        // cancels the call once the waiting coroutine is cancelled
        final class CancelCallHandler extends Lambda<Unit> implements Function1<Throwable, Unit> {
            public CancelCallHandler() {
                super(1);
            }

            @Override
            public Unit invoke(Throwable cause) {
                this.cancelCall(cause);
                return Unit.INSTANCE;
            }

            public final void cancelCall(Throwable cause) {
                try {
                    // Errors from cancel are swallowed so the cancellation handler itself cannot
                    // throw.
                    call.cancel();
                } catch (Throwable ignored) {
                }

            }
        }
        // Once the coroutine is cancelled, the handler stops the call in flight.
        cancellable.invokeOnCancellation(new CancelCallHandler());
        g_2.a(call, (Callback)(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                g_2.d(call, e);

                try {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(e, "e");
                    // A cancelled continuation is already complete, so it must not be resumed a
                    // second time.
                    if (cancellableContinuation.isCancelled()) {
                        return;
                    }

                    Continuation<Response> resumeTarget = cancellableContinuation;
                    // createFailure marks the IOException as a failed result, so the suspended
                    // caller sees it thrown where it awaited.
                    resumeTarget.resumeWith(cu.k_2.b(kotlin.ResultKt.createFailure(e)));
                } finally {
                    g_2.e();
                }

            }

            @Override
            public void onResponse(Call call, Response response) {
                g_2.f(call, response);

                try {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(response, "response");
                    // A response that arrives after cancellation is closed instead of resumed.
                    if (cancellableContinuation.isCancelled()) {
                        response.close();
                        return;
                    }

                    Continuation<Response> resumeTarget = cancellableContinuation;
                    resumeTarget.resumeWith(cu.k_2.b(response));
                } finally {
                    g_2.g();
                }

            }
        }));
        // If a callback has already resumed the continuation, getResult returns the value at once
        // or throws the exception; otherwise it returns COROUTINE_SUSPENDED and a callback resumes
        // the caller later.
        Object result = cancellable.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }

        return result;
    }
}
