/*
 * Runs a license check through a factory and turns numeric download status and license error codes
 * into readable labels. checkLicense builds a fresh checker on each call and returns its
 * LicenseError. DownloadStatus and LicenseError map integer codes to constant-like names through
 * switch statements, with a fallback string for any code that has no case. The static licensed
 * flag is shared mutable state that no method here reads or writes.
 */
package download;

import com.briridor.common.utility.LicenseCheckFactory;

import device.IndexedTimeSpan;

public class LicenseChecker {

    public static boolean licensed = false;

    public static LicenseError checkLicense() {
        // A new factory and checker are created on every call, so no result is cached between
        // checks.
        return new LicenseCheckFactory().create().check();
    }

    public static final class DownloadStatus {

        /**
         * Negative codes cover the stages before downloading: -3 parse pending, -2 parsing, -1
         * early downloading; any code without a case, for example 8, returns "unknown".
         */
        public static String describeStatus(int status) {
            switch (status)
            {
                case 0:
                    return ("DOWNLOAD_NOT_PENDING"); //$NON-NLS-1$
                case 1:
                    return ("DOWNLOAD_PENDING"); //$NON-NLS-1$
                case 2:
                    return ("DOWNLOADING"); //$NON-NLS-1$
                case 3:
                    return ("DOWNLOAD_NETWORK_ERROR"); //$NON-NLS-1$
                case 4:
                    return ("DOWNLOAD_REACHABILITY_ERROR"); //$NON-NLS-1$
                case 5:
                    return ("DOWNLOAD_FILE_COPY_ERROR"); //$NON-NLS-1$
                case 6:
                    return ("DOWNLOAD_FILE_MIME_MISMATCH"); //$NON-NLS-1$
                case 7:
                    return ("DOWNLOAD_FILE_SIZE_MISMATCH"); //$NON-NLS-1$
                case 9:
                    return ("DOWNLOAD_PAUSED"); //$NON-NLS-1$
                case 10:
                    return ("DOWNLOAD_COMPLETE"); //$NON-NLS-1$
                case 11:
                    return ("EXPIRED"); //$NON-NLS-1$
                case 12:
                    return ("DENIED :MPD");//$NON-NLS-1$
                case 13:
                    return ("DENIED : MDA");//$NON-NLS-1$
                case 14:
                    return ("DENIED : MAD");//$NON-NLS-1$
                // Case order has no effect in a switch, so listing 19 before 17 and 15 maps each
                // code just as a sorted order would.
                case 19:
                    return ("DENIED : DRM");//$NON-NLS-1$
                case 17:
                    return ("DENIED : COPIES");//$NON-NLS-1$
                case 15:
                    return ("DOWNLOAD_BLOCKED_AWAITING_PERMISSION");//$NON-NLS-1$
                case -2:
                    return ("PARSING"); //$NON-NLS-1$
                case -3:
                    return ("PARSE_PENDING"); //$NON-NLS-1$
                case -1:
                    return ("EARLY DOWNLOADING"); //$NON-NLS-1$
                case 20:
                    return ("MANIFEST_REACHABILITY_ERROR"); //$NON-NLS-1$
                case 21:
                    return ("MANIFEST_PARSING_ERROR"); //$NON-NLS-1$
                default:
                    return ("unknown");
            }
        }
    }

    public static final class LicenseError
    {

        /**
         * Starts at 0, which describeCode reads as LICENSE_OKAY, so a new LicenseError reports
         * success until a code is set.
         */
        public int code = 0;

        // getters
        public int getCode() { return code; }
        public String getDescription()
        {
            // Built from the current code on each call, so it reflects any later fromResult.
            return describeCode();
        }

        // converters

        public LicenseError fromResult(IndexedTimeSpan result)
        {
            // Overwrites the code with the span's index and returns this same object, so it
            // mutates in place and chains, e.g. new
            // LicenseError().fromResult(span).getDescription().
            this.code = result.getIndex();
            return this;
        }

        @Override
        public String toString() {
            // For code 4 this gives "LicenseError4 : [LICENSE_NO_LICENSE]", with no space between
            // the word and the number.
            return ( "LicenseError" + code + " : [" + describeCode() + "]");
        }

        public final String describeCode() {
            // Codes 0 to 10 have names; any other value, negatives included, leaves the switch and
            // returns "UNDEFINED".
            switch (code) {
                case 0:
                    return ("LICENSE_OKAY");
                case 1:
                    return ("LICENSE_VERIFY_SIG");
                case 2:
                    return ("LICENSE_VERIFY_SIG_EX");
                case 3:
                    return ("LICENSE_VERIFY_SIG_NO_KEYS");
                case 4:
                    return ("LICENSE_NO_LICENSE");
                case 5:
                    return ("LICENSE_INVALID_OBJ");
                case 6:
                    return ("LICENSE_FAIL_SDK");
                case 7:
                    return ("LICENSE_FAIL_DATE");
                case 8:
                    return ("LICENSE_FAIL_DAY");
                case 9:
                    return ("LICENSE_FAIL_DAY_TAMPER");
                case 10:
                    return ("LICENSE_FAIL_NON_TRUSTED_TIME");
            }
            return ("UNDEFINED");
        }

    }
}
