/*
 * Static wrappers over Android time sources: milliseconds of uptime since boot, not counting deep
 * sleep, and the current local time as an RFC 3339 string.
 */
package android.oem;

import android.os.SystemClock;
import android.text.format.Time;

public class ClockOem
{
    public static long uptimeMillis()
    {
        return SystemClock.uptimeMillis();
    }
    
    public static String formatNow()
    {
        Time now = new Time();
        now.setToNow();
        // Passing false formats the full date and time of day, not an all-day date.
        return now.format3339(false);
    }
}
