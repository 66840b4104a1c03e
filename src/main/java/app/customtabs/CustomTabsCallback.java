/*
 * Binder callback contract plus a receiving stub. A remote caller sends a transaction code and a
 * Parcel; onTransact checks the interface descriptor, reads the arguments in the sender's write
 * order, calls the matching abstract method and writes an exception-free reply. Each nullable
 * Bundle or Uri is preceded by an int flag, where nonzero means an object follows. Subclasses
 * supply the six callback methods, and codes the switch does not handle fall through to Binder's
 * default handling.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for receiving custom tabs callbacks.
 */
public interface CustomTabsCallback extends IInterface {

    void onNavigationEvent(int navigationEvent, Bundle extras) throws RemoteException;

    void extraCallback(String callbackName, Bundle args) throws RemoteException;

    Bundle extraCallbackWithResult(String callbackName, Bundle args) throws RemoteException;

    void onPostMessage(String message, Bundle extras) throws RemoteException;

    void onMessageChannelReady(Bundle extras) throws RemoteException;

    void onRelationshipValidationResult(
            int relation, Uri originUri, boolean result, Bundle extras) throws RemoteException;

    /**
     * Subclasses implement only the callbacks, and the stub turns incoming Parcels into calls on
     * them.
     */
    abstract class CustomTabsCallbackStub extends Binder implements CustomTabsCallback {

        public CustomTabsCallbackStub() {
            // Registers this object under the descriptor, so queryLocalInterface with the same
            // string returns it directly to callers in the same process.
            this.attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(
                int code, Parcel data, Parcel reply, int flags
        ) throws RemoteException {
            // Codes map to methods: 2 navigation event, 3 extraCallback, 4 message channel ready,
            // 5 postMessage, 6 relationship validation, 7 extraCallbackWithResult.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("android.support.customtabs.ICustomTabsCallback");
                    return true;
                }
                case 2: {
                    // Throws SecurityException when the Parcel's interface token differs from the
                    // descriptor, so mismatched senders never reach the callback.
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    final int navigationEvent = data.readInt();

                    final Bundle extras;
                    // Flag 0 means the sender wrote no Bundle and the callback gets null; any
                    // other value means a Bundle follows in the stream.
                    final int extrasFlag = data.readInt();
                    if (extrasFlag != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    onNavigationEvent(navigationEvent, extras);
                    // Written only after the callback returns normally.
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    final String callbackName = data.readString();

                    final Bundle args;
                    final int argsFlag = data.readInt();
                    if (argsFlag != 0) {
                        args = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        args = null;
                    }
                    extraCallback(callbackName, args);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    final Bundle extras;
                    final int extrasFlag = data.readInt();
                    if (extrasFlag != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    onMessageChannelReady(extras);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    final String message = data.readString();

                    final Bundle extras;
                    final int extrasFlag = data.readInt();
                    if (extrasFlag != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    onPostMessage(message, extras);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    final int relation = data.readInt();
                    final Uri uri;

                    // Reads must follow the sender's exact order: relation int, Uri flag and Uri,
                    // result int, then Bundle flag and Bundle. Swapping any two would misread
                    // every later field.
                    var uriFlag = data.readInt();
                    if (uriFlag != 0) {
                        uri = Uri.CREATOR.createFromParcel(data);
                    } else {
                        uri = null;
                    }

                    var resultFlag = data.readInt();
                    // Any nonzero int, such as 1 or -1, reads as true; only 0 gives false.
                    final var result = resultFlag != 0;
                    final Bundle extras;

                    var extrasFlag = data.readInt();
                    if (extrasFlag != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    onRelationshipValidationResult(relation, uri, result, extras);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    final Bundle args;
                    // The name is read before the flag even though args is declared first, because
                    // declaration order does not affect the stream.
                    final String callbackName = data.readString();

                    var argsFlag = data.readInt();
                    if (argsFlag != 0) {
                        args = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        args = null;
                    }

                    final Bundle resultBundle = this.extraCallbackWithResult(callbackName, args);
                    reply.writeNoException();
                    // Mirrors the input encoding: int 1 followed by the Bundle, or int 0 alone for
                    // null. The 1 passed to writeToParcel is
                    // Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
                    if (resultBundle != null) {
                        reply.writeInt(1);
                        resultBundle.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Unhandled codes go to Binder.onTransact, which answers its own system codes and
            // otherwise returns false.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
