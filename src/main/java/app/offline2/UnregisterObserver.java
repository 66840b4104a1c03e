/*
 * Waits for the backplane's answer to an unregister request, passes the outcome to onSuccess once
 * and then removes itself from virtuoso. onSuccess is therefore not called again for later
 * completions.
 */
package app.offline2;

import com.briridor.virtuososdk.client.Observers;
import com.briridor.virtuososdk.client.Virtuoso;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * Only UNREGISTER (4) completions count. The callback gets true for SUCCESS (0) and false
 * otherwise, then virtuoso.removeObserver is called with this observer.
 */
public final class UnregisterObserver implements Observers.IBackplaneObserver {
    public final Function1<Boolean, Unit> onSuccess;
    public final Virtuoso virtuoso;

    public UnregisterObserver(Virtuoso virtuoso, Function1<? super Boolean, Unit> onSuccess) {
        Intrinsics.checkNotNullParameter(virtuoso, "virtuoso");
        Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
        this.virtuoso = virtuoso;
        this.onSuccess = (Function1<Boolean, Unit>) onSuccess;
    }

    @Override
    public void requestComplete(int requestType, int result, String errorMessage) {
        // Completions of other request types, such as SYNC or REGISTER, are ignored and keep the
        // observer registered until an unregister result arrives.
        if (requestType == 4) {
            this.onSuccess.invoke(Boolean.valueOf(result == 0));
            this.virtuoso.removeObserver(this);
        }
    }
}
