// Stand-in for the network-monitoring vendor's OkHttp callback instrumentation
// (com.dynatrace.android.callback.OkCallback) under the short name the project calls.
// Not the vendor's code; written for this project: enqueue/execute go straight to OkHttp, and the
// vendor's timing hooks around the callbacks record nothing, since no monitoring agent is served.
package r8;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class g_2 {
    private g_2() {}

    /** Enqueues the call with the given callback. */
    public static void a(Call call, Callback callback) {
        call.enqueue(callback);
    }

    /** Executes the call on this thread. */
    public static Response b(Call call) throws IOException {
        return call.execute();
    }

    /** Hook run as onFailure starts. */
    public static void d(Call call, IOException e) {
    }

    /** Hook run as onFailure ends. */
    public static void e() {
    }

    /** Hook run as onResponse starts. */
    public static void f(Call call, Response response) {
    }

    /** Hook run as onResponse ends. */
    public static void g() {
    }
}
