// Stand-in for the Open Measurement (OM) SDK class named here by its short name (not the vendor's
// code; written for this project). The OM SDK is not served; this records what it is told.
// Stands for AdSession: b(configuration, context) = createAdSession, c() = finish, d(View) = registerAdView,
// e() = start, a(View, purpose, reason) = addFriendlyObstruction.
package vi;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class b_2 {
    public final c_2 configuration;
    public final d_2 context;
    private final List<String> events = new ArrayList<>();
    private WeakReference<View> adView = new WeakReference<>(null);
    private boolean finished;

    private b_2(c_2 configuration, d_2 context) { this.configuration = configuration; this.context = context; }

    public static b_2 b(c_2 configuration, d_2 context) {
        if (!ti.a_2.b()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        return new b_2(configuration, context);
    }

    public synchronized void record(String event) { events.add(event); }

    public synchronized List<String> getEvents() { return Collections.unmodifiableList(new ArrayList<>(events)); }

    public View getAdView() { return adView.get(); }

    public boolean isFinished() { return finished; }

    public void c() { finished = true; record("finish"); }

    public void d(View view) { adView = new WeakReference<>(view); record("registerAdView"); }

    public void e() { record("start"); }

    public void a(View view, g_2 purpose, String reason) { record("addFriendlyObstruction:" + purpose); }
}
