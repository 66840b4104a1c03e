/*
 * Exposes a count and a string-to-string header map.
 */
package device;

import java.util.Map;

public interface NetworkInfo2 {
    int getCount();
    Map<String, String> getHeaders();
}
