/*
 * Exposes the credential fields and the socket address used for a connection.
 */
package app.network2;

import java.net.SocketAddress;

public interface ConnectionParams {
    String getNonce();

    String getPassword();

    String getRealm();

    String getToken();

    String getUser();

    SocketAddress getAddress();
}
