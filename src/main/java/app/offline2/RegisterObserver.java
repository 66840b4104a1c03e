package app.offline2;

import com.briridor.virtuososdk.client.Observers$IBackplaneObserver;
import com.briridor.virtuososdk.client.Virtuoso;

/**
 * Turns backplane completions into one boolean for registration. Only decisive completions call
 * onSuccess and then virtuoso.p with this observer.
 */
public final class RegisterObserver implements Observers$IBackplaneObserver {
    public final pu.l_2<Boolean, cu.q_2> onSuccess;
    public final Virtuoso virtuoso;

    public RegisterObserver(Virtuoso virtuoso, pu.l_2<? super Boolean, cu.q_2> onSuccess) {
        qu.k_2.f(virtuoso, "virtuoso");
        qu.k_2.f(onSuccess, "onSuccess");
        this.virtuoso = virtuoso;
        this.onSuccess = (pu.l_2<Boolean, cu.q_2>) onSuccess;
    }

    @Override
    public void requestComplete(int requestType, int result, String errorMessage) {
        new StringBuilder().append("OnRegisterObserver requestComplete: ")
                .append(requestType)
                .append(" = ")
                .append(ResultNames.requestTypeName(requestType))
                .append(' ')
                .append(result)
                .append(" = ")
                .append(ResultNames.resultName(result))
                .append(" errorMessage = [")
                .append(errorMessage)
                .append(']');
        pu.l_2<Boolean, cu.q_2> callback = this.onSuccess;
        Boolean bool = Boolean.FALSE;
        boolean z = true;
        // A SYNC answered with INVALID_LICENSE (1, 5) skips to the end and reports false.
        if (requestType != 1 || result != 5) {
            // A VALIDATE that ends in FAILURE (3, 1) also reports false.
            if (requestType == 3 && result == 1) {
                callback.a(bool);
                this.virtuoso.p(this);
                return;
            } else if (requestType == 2) {
                if (result != 0) {
                    z = false;
                }
                callback.a(Boolean.valueOf(z));
                this.virtuoso.p(this);
                return;
            } else {
                // Any other pair neither invokes the callback nor calls virtuoso.p.
                return;
            }
        }
        callback.a(bool);
        this.virtuoso.p(this);
    }
}
