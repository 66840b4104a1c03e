/*
 * A channel that accepts Tasks now or after a delay, writes raw bytes, and reports events to a
 * ResultCallback. Packet pairs a one-byte type tag with an arbitrary payload.
 */
package app.network2;

public interface DataChannel {
    Object[] takeAll();

    Object getSession();

    void close();

    boolean offer(Task task);

    void notifyEvent(Object event, ResultCallback resultCallback, Object data, Object context);

    void schedule(Task task, long delay);

    void write(byte[] data);

    public static class Packet {
        public byte type;
        public Object payload;

        public Packet(byte type, Object payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    public interface ResultCallback {
        void onResult(Object result, Object context);
    }
}
