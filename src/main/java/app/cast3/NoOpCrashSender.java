/*
 * CrashSender whose sendCrash discards every message it is given.
 */
package app.cast3;

import app.crash.CrashSender;

public final class NoOpCrashSender implements CrashSender {
    @Override
    public void sendCrash(String message) {

    }
}
