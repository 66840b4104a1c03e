/*
 * Callback-driven transport contract: connect and listen report through error and connect
 * callbacks, and send and sendAsync take a byte range and report through WriteCallback or
 * ReadCallback. Each call passes an opaque context object on to its callback. onOpen, onData and
 * onClose receive connection lifecycle events.
 */
package app.network2;

import java.util.Vector;

public interface Transport {
    void onOpen(Object connection);

    void onData(Object connection, byte[] data);

    void onClose(Object connection);

    void connect(String host, int port, Vector options, ErrorCallback errorCallback, ConnectCallback connectCallback, Object context);

    State send(Object connection, byte[] buffer, int offset, int length, WriteCallback writeCallback, Object context);

    void listen(String host, int port, Vector options, ErrorCallback errorCallback, ConnectCallback connectCallback, Object context);

    State sendAsync(Object connection, Mode mode, byte[] buffer, int offset, int length, ReadCallback readCallback, Object context);

    public interface WriteCallback {
        void onSent(State state, Object connection, byte[] buffer, int offset, int length, int count, Object context);
    }

    public interface ReadCallback {
        void onReceived(State state, Object connection, byte[] buffer, int offset, int length, int count, Object context);
    }

    public interface ConnectCallback {
        void onStatus(State state, Object connection, Object context);
    }

    public interface ErrorCallback {
        void onError(State state, Object connection, Object context);
    }

    /**
     * Mode constants have no fields, so they can only be told apart by identity, using == against
     * READ or WRITE.
     */
    public static class Mode {
        public static final Mode READ = new Mode();
        public static final Mode WRITE = new Mode();
    }

    /**
     * State values are likewise field-free singletons, so a State returned from send or sendAsync,
     * or passed to a callback, is identified by comparing it with these constants.
     */
    public static class State {
        public static final State STATE_ACTIVE = new State();
        public static final State STATE_CLOSED = new State();
        public static final State STATE_IDLE = new State();
        public static final State STATE_PAUSED = new State();
    }
}
