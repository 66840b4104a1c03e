/*
 * Defines a Binder IPC interface with one call, getServiceInfo, that returns a string. The stub
 * runs in the process that owns the service: onTransact checks the caller's interface token and
 * replies with the string from the subclass's getServiceInfo. The proxy runs in the caller: it
 * writes the token, sends the transaction, then reads back an exception marker and the string.
 * asInterface chooses between them and returns the local object when the binder lives in the same
 * process.
 */
package app.ipc;

import android.os.IBinder;

public interface ClientHttpService extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class ClientHttpServiceStub extends android.os.Binder implements ClientHttpService
    {
        /**
         * Interface token that the proxy writes first and the stub enforces; both sides must use
         * the same string or enforceInterface rejects the call.
         */
        private static final java.lang.String DESCRIPTOR = "com.briridor.virtuososdk.interfaces.IClientHTTPService";

        /** Construct the stub and attach it to the interface. */
        public ClientHttpServiceStub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a ClientHttpService interface, generating a proxy if needed.
         */
        public static ClientHttpService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns the same-process implementation if one was attached under this descriptor,
            // so same-process callers skip parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ClientHttpService))) {
                return ((ClientHttpService) iin);
            }
            return new ClientHttpServiceProxy(obj);
        }

        @Override public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            java.lang.String descriptor = DESCRIPTOR;
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code)
            {
                case android.os.IBinder.INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getServiceInfo:
                {
                    java.lang.String _result = this.getServiceInfo();
                    // The exception marker must come before the string, because the proxy calls
                    // readException before readString on the reply.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class ClientHttpServiceProxy implements ClientHttpService
        {
            public android.os.IBinder remote;
            public ClientHttpServiceProxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }

            @Override public android.os.IBinder asBinder()
            {
                return this.remote;
            }

            @Override public java.lang.String getServiceInfo() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking call, so the reply parcel is filled before
                    // transact returns.
                    this.remote.transact(ClientHttpServiceStub.TRANSACTION_getServiceInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Transaction code shared by stub and proxy; changing it breaks callers built against the
         * other value.
         */
        static final int TRANSACTION_getServiceInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

    }

    public java.lang.String getServiceInfo() throws android.os.RemoteException;
}
