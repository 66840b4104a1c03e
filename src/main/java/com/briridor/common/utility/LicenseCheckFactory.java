package com.briridor.common.utility;

import android.util.Log;
import java.security.PublicKey;
import java.util.Collections;
import java.util.List;

import device.IndexedTimeSpan;
import download.LicenseChecker;

/**
 * Builds the SDK licence check. A licence is valid only when its signature verifies against one of
 * the SDK's licence verification keys. No verification key is shipped with this build, so every
 * check ends with LICENSE_VERIFY_SIG_NO_KEYS (3): the check stays in force and refuses.
 *
 * Result codes are those of {@link LicenseChecker.LicenseError} (0 is LICENSE_OKAY).
 */
public final class LicenseCheckFactory {

    /** LICENSE_VERIFY_SIG_NO_KEYS: there is no key to verify the licence signature with. */
    public static final int LICENSE_VERIFY_SIG_NO_KEYS = 3;
    /** LICENSE_NO_LICENSE: there is no licence to check. */
    public static final int LICENSE_NO_LICENSE = 4;

    /** The check with the SDK's verification keys. */
    public Check create() {
        return build().build();
    }

    /** The first step of the check: the verification keys. */
    public Keys build() {
        return new Keys(Collections.<PublicKey>emptyList());
    }

    /** The licence verification keys a check uses. */
    public static final class Keys {
        private final List<PublicKey> keys;

        Keys(List<PublicKey> keys) {
            this.keys = keys;
        }

        /** The check with these keys. */
        public Check build() {
            return new Check(keys);
        }
    }

    /** One licence check. */
    public static final class Check {
        private final List<PublicKey> keys;

        Check(List<PublicKey> keys) {
            this.keys = keys;
        }

        /** Runs the check and gives its result code (0 when licensed). */
        public int build() {
            // Without keys nothing can be verified; with keys, a licence still has to be handed to
            // the check, and none is, so the result is LICENSE_NO_LICENSE.
            int code = keys.isEmpty() ? LICENSE_VERIFY_SIG_NO_KEYS : LICENSE_NO_LICENSE;
            // Only a verified licence (code 0) marks the SDK licensed; any other result clears it.
            LicenseChecker.licensed = (code == 0);
            if (code != 0 && Logger.isLoggable(Log.WARN)) {
                Logger.warn("Licence check failed with code " + code);
            }
            return code;
        }

        /** Runs the check and gives its result as a licence error. */
        public LicenseChecker.LicenseError check() {
            return new IndexedTimeSpan(build(), null, -1L, -1L).getTracker();
        }

        /** Same as {@link #check()}. */
        public LicenseChecker.LicenseError getLicenseError() {
            return check();
        }
    }
}
