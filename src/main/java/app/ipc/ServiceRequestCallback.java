/*
 * Defines a one-way Binder callback through which a service reports the outcome of a requested
 * task: onRequestComplete with a status code and message, or onRequestFailed with an error code
 * and message. A caller holding a remote binder wraps it with asInterface and gets a proxy that
 * writes the interface token, the int and the string, then fires the transaction without waiting.
 * The stub, subclassed on the receiving side, verifies the token, reads the int and then the
 * string in the same order, and hands them to the subclass's method. No reply is written, so
 * nothing comes back to the sender, not even exceptions.
 */
package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/*
 * 설명 : 서비스레벨에서 처리하는 작업의 요청 및 콜백을 위한 인터페이스
 */
public interface ServiceRequestCallback extends IInterface
{

    /**
     *	서비스 객체가 요청한 작업 실패 시 호출
     * @param errorCode - errorCode
     * @param errorMsg - error Message
     */
    void onRequestFailed(int errorCode, String errorMsg) throws RemoteException;

    /**
     *	서비스 객체가 요청한 작업 완료 시 호출
     * @param statusCode - statusCode
     * @param statusMsg - status Message
     */
    void onRequestComplete(int statusCode, String statusMsg) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class ServiceRequestCallbackStub extends android.os.Binder implements ServiceRequestCallback
    {
        /**
         * Token written by the proxy and checked by enforceInterface in onTransact; a mismatch
         * rejects the call before any argument is read.
         */
        private static final java.lang.String DESCRIPTOR = "com.briridor.virtuososdk.interfaces.IServiceRequestCallback";

        /** Construct the stub and attach it to the interface. */
        public ServiceRequestCallbackStub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a ServiceRequestCallback interface, generating a proxy if needed.
         */
        public static ServiceRequestCallback asInterface(android.os.IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            // A binder created in this process returns the stub itself, so calls go straight to
            // the subclass without parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ServiceRequestCallback))) {
                return ((ServiceRequestCallback) iin);
            }
            return new ServiceRequestCallbackProxy(obj);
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
                // Arguments must be read in the order the proxy wrote them: int first, then
                // string. No reply is written because the proxy sends with FLAG_ONEWAY and passes
                // a null reply parcel.
                case TRANSACTION_onRequestComplete:
                {
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.onRequestComplete(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onRequestFailed:
                {
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.onRequestFailed(_arg0, _arg1);
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class ServiceRequestCallbackProxy implements ServiceRequestCallback
        {
            public android.os.IBinder remote;
            public ServiceRequestCallbackProxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }

            @Override public android.os.IBinder asBinder()
            {
                return this.remote;
            }

            @Override public void onRequestComplete(int statusCode, java.lang.String statusMsg) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(statusCode);
                    _data.writeString(statusMsg);
                    // FLAG_ONEWAY makes transact return once the data is queued, so a slow
                    // callback does not block the service, and an exception in the receiver is not
                    // reported back here.
                    this.remote.transact(ServiceRequestCallbackStub.TRANSACTION_onRequestComplete, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override public void onRequestFailed(int errorCode, java.lang.String errorMsg) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    _data.writeString(errorMsg);
                    this.remote.transact(ServiceRequestCallbackStub.TRANSACTION_onRequestFailed, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Complete uses FIRST_CALL_TRANSACTION + 1 and failed uses + 0; the peer must use the same
         * numbering or a call would arrive at the other method.
         */
        static final int TRANSACTION_onRequestComplete = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_onRequestFailed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

    }
}
