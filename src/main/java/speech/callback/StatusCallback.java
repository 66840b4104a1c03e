/*
 * Reports an int confirmation result; reportError may throw a checked exception.
 */
package speech.callback;

public interface StatusCallback {

    public void reportError(int confirmResult)
            throws com.nuance.a.b.a.b.c.a.e_2;

}
