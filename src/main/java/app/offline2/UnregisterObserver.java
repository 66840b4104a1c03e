package app.offline2;

import com.briridor.virtuososdk.client.Observers$IBackplaneObserver;
import com.briridor.virtuososdk.client.Virtuoso;

/**
 * Only UNREGISTER (4) completions count. The callback gets true for SUCCESS (0) and false
 * otherwise, then virtuoso.p is called with this observer.
 */
public final class UnregisterObserver implements Observers$IBackplaneObserver {
    public final pu.l_2<Boolean, cu.q_2> onSuccess;
    public final Virtuoso virtuoso;

    public UnregisterObserver(Virtuoso virtuoso, pu.l_2<? super Boolean, cu.q_2> onSuccess) {
        qu.k_2.f(virtuoso, "virtuoso");
        qu.k_2.f(onSuccess, "onSuccess");
        this.virtuoso = virtuoso;
        this.onSuccess = (pu.l_2<Boolean, cu.q_2>) onSuccess;
    }

    @Override
    public void requestComplete(int requestType, int result, String errorMessage) {
        if (requestType == 4) {
            this.onSuccess.a(Boolean.valueOf(result == 0));
            this.virtuoso.p(this);
        }
    }
}
