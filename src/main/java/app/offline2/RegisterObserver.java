/*
 * Waits for a backplane result that ends a registration attempt, reports it once through onSuccess
 * and then removes itself from virtuoso. Only three request and result pairings end the wait;
 * every other completion leaves the observer in place.
 */
package app.offline2;

import com.briridor.virtuososdk.client.Observers;
import com.briridor.virtuososdk.client.Virtuoso;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class RegisterObserver implements Observers.IBackplaneObserver {
    public final Function1<Boolean, Unit> onSuccess;
    public final Virtuoso virtuoso;

    public RegisterObserver(Virtuoso virtuoso, Function1<? super Boolean, Unit> onSuccess) {
        Intrinsics.checkNotNullParameter(virtuoso, "virtuoso");
        Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
        this.virtuoso = virtuoso;
        this.onSuccess = (Function1<Boolean, Unit>) onSuccess;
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
        Function1<Boolean, Unit> callback = this.onSuccess;
        Boolean bool = Boolean.FALSE;
        boolean z = true;
        // SYNC (1) with INVALID_LICENSE (5) skips this block and reports false at the end.
        // VALIDATE (3) with FAILURE (1) also reports false.
        if (requestType != 1 || result != 5) {
            if (requestType == 3 && result == 1) {
                callback.invoke(bool);
                this.virtuoso.removeObserver(this);
                return;
            } else if (requestType == 2) {
                if (result != 0) {
                    z = false;
                }
                callback.invoke(Boolean.valueOf(z));
                this.virtuoso.removeObserver(this);
                return;
            } else {
                // Any other pairing, such as SYNC with SUCCESS, is ignored, and the observer stays
                // registered for the next completion.
                return;
            }
        }
        callback.invoke(bool);
        this.virtuoso.removeObserver(this);
    }
}
