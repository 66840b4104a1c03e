package util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The handler of a worker thread that is made before that thread has a Looper. Until the thread
 * calls {@link #onLooperPrepared()} (after Looper.prepare()), posted messages are held; from then
 * on they, and all later ones, are sent to that thread's Looper and run there.
 * removeCallbacks on this handler does not reach the messages it holds or has passed on.
 */
public class LooperHandler extends Handler {

    private final List<Message> held = new ArrayList<Message>();
    private final List<Long> heldTimes = new ArrayList<Long>();
    private Handler target;

    public LooperHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Binds this handler to the calling thread's Looper and sends it the held messages, in order.
     */
    public void onLooperPrepared() {
        synchronized (held) {
            target = new Handler(Looper.myLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    LooperHandler.this.handleMessage(msg);
                    return true;
                }
            });
            for (int i = 0; i < held.size(); i++) {
                target.sendMessageAtTime(held.get(i), heldTimes.get(i));
            }
            held.clear();
            heldTimes.clear();
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        synchronized (held) {
            if (target == null) {
                held.add(msg);
                heldTimes.add(uptimeMillis);
                return true;
            }
            return target.sendMessageAtTime(msg, uptimeMillis);
        }
    }
}
