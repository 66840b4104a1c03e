package app.download;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.NoSuchElementException;

import app.ipc.ServiceRequestCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

/**
 * This class is a binder object that is a callback and manager
 * for requests to the download service.
 *
 * It converts the callbacks of the service into a future of
 * ServiceBinder.BindResult.
 */
public class BinderCallback extends ServiceRequestCallback.ServiceRequestCallbackStub {
    /**
     * Binder death notifier, which signals that a failure had occurred while waiting
     * for a response. The death notification mechanism watches the binder token during
     * the request time and signals death when the binder goes away before a completion
     * action is executed.
     */
    public static class BinderDeathListener implements IBinder.DeathRecipient
    {
        public final BinderCallback owner;

        public BinderDeathListener(BinderCallback owner) {
            this.owner = owner;
        }

        @Override
        public void binderDied() {
            // Status 1 is the same failure code that BindTask and DeliverTask report.
            owner.onRequestComplete(1, "Binder died");
        }
    }

    /**
     * Null until linkToBinder runs; unlinkDeath does nothing while it is null.
     */
    public IBinder binder = null;

    public final SettableFuture<ServiceBinder.BindResult> future;
    public final DeathRecipient deathRecipient;

    public BinderCallback() {
        this.future = SettableFuture.create();
        deathRecipient = new BinderDeathListener(this);
    }

    /**
     * unlinkToDeath throws NoSuchElementException when the recipient is not registered, as after a
     * failed link or a second unlink; that case is ignored.
     */
    public final void unlinkDeath() {
        IBinder binder = this.binder;
        if (binder != null) {
            try {
                binder.unlinkToDeath(deathRecipient, 0);
            } catch (NoSuchElementException e) {
            }
        }
    }

    public ListenableFuture<ServiceBinder.BindResult> getFuture() {
        return future;
    }


    /**
     * The binder is stored before linking, so unlinkDeath can still try even if linkToDeath fails.
     */
    public void linkToBinder(IBinder binder) {
        this.binder = binder;
        try {
            binder.linkToDeath(deathRecipient, 0);
        } catch (RemoteException e) {
            // linkToDeath throws RemoteException when the remote process has already died, so the
            // request fails immediately.
            failAndUnlink(e);
        }
    }


    public final void failAndUnlink(Throwable throwable) {
        future.setException(throwable);
        unlinkDeath();
    }


    @Override
    public void onRequestComplete(int status, String message) {
        future.set(new ServiceBinder.BindResult(status, message, true));
        unlinkDeath();
    }

    @Override
    public void onRequestFailed(int status, String message) {
        future.set(new ServiceBinder.BindResult(status, message, true));
        // Unlinked after the result is set, so a later binder death does not report again.
        unlinkDeath();
    }
}
