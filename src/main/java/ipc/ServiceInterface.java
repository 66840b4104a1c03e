/*
 * Marshals the download service's calls across a Binder. A Proxy method writes the interface
 * token, then the callback binder and the flags where the call has them, and makes a blocking
 * transact. Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * service's own implementation and writes a no-exception header followed by any int or double
 * result. The transaction codes and the field order of each parcel form the contract both sides
 * share, so a change on one side must be matched on the other. Within one process, asInterface
 * hands back the Stub itself and no parcels are used.
 */
package ipc;

import android.os.IInterface;
import android.os.RemoteException;

import app.ipc.ServiceRequestCallback;

/**
 * Binder interface of the download service: background download requests, pause/resume and the
 * downloader's state and throughput. The service side extends {@link Stub}; clients get an
 * instance through {@link Stub#asInterface}.
 */
public interface ServiceInterface extends IInterface
{
    /**
     * The callback crosses as a binder and is rebuilt on the service side through
     * ServiceRequestCallbackStub.asInterface. The flags follow it as an int.
     */
    void requestBackgroundDownload(ServiceRequestCallback callback, int flags) throws RemoteException;

    void cancelBackgroundDownload(ServiceRequestCallback callback) throws RemoteException;

    void pauseDownloads() throws RemoteException;

    void resumeDownloads() throws RemoteException;

    int getDownloaderState() throws RemoteException;

    double getCurrentThroughput() throws RemoteException;

    double getOverallThroughput() throws RemoteException;

    double getWindowedThroughput() throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements ServiceInterface
    {
        /**
         * The Proxy writes this token first, and enforceInterface checks it on arrival. It is also
         * the key that queryLocalInterface matches, so both processes must use the same string.
         */
        static final java.lang.String DESCRIPTOR = "ipc.ServiceInterface";

        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION. A caller's code picks the
         * method, so both sides need identical numbering.
         */
        static final int TRANSACTION_requestBackgroundDownload = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_cancelBackgroundDownload = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_pauseDownloads = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_resumeDownloads = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getDownloaderState = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getCurrentThroughput = android.os.IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getOverallThroughput = android.os.IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getWindowedThroughput = android.os.IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it, letting
            // same-process callers skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the service runs in this process, otherwise a proxy. */
        public static ServiceInterface asInterface(android.os.IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            // A non-null result means the service object lives in this process, so calls go to it
            // directly, without parcels.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ServiceInterface) {
                return (ServiceInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException
        {
            // Only codes in the user range carry the token. System codes such as
            // INTERFACE_TRANSACTION are sent without one, and a token mismatch makes
            // enforceInterface throw a SecurityException.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code)
            {
                // Answers a request for the interface name with the descriptor alone.
                case android.os.IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_requestBackgroundDownload: {
                    // Reads in the order the Proxy writes: first the callback binder, then the int
                    // flags. A null callback arrives as a null binder, which keeps the flags in
                    // place.
                    ServiceRequestCallback callback = ServiceRequestCallback.ServiceRequestCallbackStub.asInterface(data.readStrongBinder());
                    int requestFlags = data.readInt();
                    this.requestBackgroundDownload(callback, requestFlags);
                    // The Proxy's readException consumes this header before it reads any result,
                    // so it must come first.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelBackgroundDownload: {
                    ServiceRequestCallback callback = ServiceRequestCallback.ServiceRequestCallbackStub.asInterface(data.readStrongBinder());
                    this.cancelBackgroundDownload(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseDownloads:
                    this.pauseDownloads();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resumeDownloads:
                    this.resumeDownloads();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getDownloaderState: {
                    int state = this.getDownloaderState();
                    reply.writeNoException();
                    // The result is written after the header, matching the Proxy's readInt.
                    reply.writeInt(state);
                    return true;
                }
                case TRANSACTION_getCurrentThroughput: {
                    double value = this.getCurrentThroughput();
                    reply.writeNoException();
                    reply.writeDouble(value);
                    return true;
                }
                case TRANSACTION_getOverallThroughput: {
                    double value = this.getOverallThroughput();
                    reply.writeNoException();
                    reply.writeDouble(value);
                    return true;
                }
                case TRANSACTION_getWindowedThroughput: {
                    double value = this.getWindowedThroughput();
                    reply.writeNoException();
                    reply.writeDouble(value);
                    return true;
                }
                default:
                    // Codes not listed here go to Binder.onTransact, which handles the remaining
                    // system codes and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements ServiceInterface
        {
            public final android.os.IBinder remote;

            public Proxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }

            @Override public android.os.IBinder asBinder()
            {
                return remote;
            }

            /**
             * Builds and sends one call. The data parcel is always recycled here. On success the
             * reply is returned positioned after its exception header, and the caller must recycle
             * it; on failure it is recycled here before the exception is rethrown.
             */
            private android.os.Parcel call(int code, ServiceRequestCallback callback, Integer requestFlags) throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the two callback calls carry a binder slot, and a null callback is
                    // written as a null binder so that the stub's read order holds.
                    if (code == TRANSACTION_requestBackgroundDownload || code == TRANSACTION_cancelBackgroundDownload) {
                        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
                    // Only requestBackgroundDownload passes flags; the other calls pass null, so
                    // no int is written for them.
                    if (requestFlags != null) {
                        data.writeInt(requestFlags);
                    }
                    // Flags 0 make the call blocking, so the thread waits until onTransact has
                    // written the reply.
                    remote.transact(code, data, reply, 0);
                    // Throws in this process when the reply carries an exception header in place
                    // of writeNoException.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override public void requestBackgroundDownload(ServiceRequestCallback callback, int flags) throws RemoteException
            {
                // The reply holds only the header already read, so it is recycled at once.
                call(TRANSACTION_requestBackgroundDownload, callback, flags).recycle();
            }

            @Override public void cancelBackgroundDownload(ServiceRequestCallback callback) throws RemoteException
            {
                call(TRANSACTION_cancelBackgroundDownload, callback, null).recycle();
            }

            @Override public void pauseDownloads() throws RemoteException
            {
                call(TRANSACTION_pauseDownloads, null, null).recycle();
            }

            @Override public void resumeDownloads() throws RemoteException
            {
                call(TRANSACTION_resumeDownloads, null, null).recycle();
            }

            @Override public int getDownloaderState() throws RemoteException
            {
                android.os.Parcel reply = call(TRANSACTION_getDownloaderState, null, null);
                // The finally block recycles the reply even when reading the int throws.
                try { return reply.readInt(); } finally { reply.recycle(); }
            }

            @Override public double getCurrentThroughput() throws RemoteException
            {
                android.os.Parcel reply = call(TRANSACTION_getCurrentThroughput, null, null);
                // Same pattern as getDownloaderState, but the stub writes a double after the
                // header.
                try { return reply.readDouble(); } finally { reply.recycle(); }
            }

            @Override public double getOverallThroughput() throws RemoteException
            {
                android.os.Parcel reply = call(TRANSACTION_getOverallThroughput, null, null);
                try { return reply.readDouble(); } finally { reply.recycle(); }
            }

            @Override public double getWindowedThroughput() throws RemoteException
            {
                android.os.Parcel reply = call(TRANSACTION_getWindowedThroughput, null, null);
                // The windowed figure is read the same way as the other two throughput values.
                try { return reply.readDouble(); } finally { reply.recycle(); }
            }
        }
    }
}
