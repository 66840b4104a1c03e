package timing;

import com.briridor.virtuososdk.utility.CommonUtil;

import download.service.Monitor;

/**
 * Gives the SDK's clock: the process-wide download.service.Monitor (the server-synced clock), so that
 * stored times agree with the times the rest of the SDK records.
 */
public class TimeProvider {
    public Monitor getClock() {
        return Monitor.getInstance(CommonUtil.getAppContext());
    }
}
