/*
 * Callback that receives text messages a marking web view forwards from its page script.
 */
package telvitro;

public abstract interface MessageListener {
    public abstract void onMessage(TelviTroView ssfView, String msg);
}
