// Stand-in for the Open Measurement (OM) SDK class named here by its short name (not the vendor's
// code; written for this project). The OM SDK is not served; this records what it is told.
// Stands for Omid: a(Context) = activate, b() = isActive.
package ti;

import android.content.Context;

public final class a_2 {
    private static volatile boolean active;

    private a_2() {}

    public static void a(Context context) { active = context != null; }

    public static boolean b() { return active; }
}
