// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (not the vendor's code; written for
// this project): the Crashlytics SDK is not among the served dependencies, and nothing is sent
// off this machine. recordException keeps the last recorded non-fatal exceptions in memory.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final List<Throwable> recorded = new ArrayList<>();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() { return INSTANCE; }

    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) return;
        if (recorded.size() >= 50) recorded.remove(0);
        recorded.add(throwable);
    }

    public synchronized List<Throwable> getRecordedExceptions() { return new ArrayList<>(recorded); }
}
