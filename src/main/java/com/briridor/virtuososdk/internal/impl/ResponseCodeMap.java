/*
 * Translates a pair of codes (a response code and an override code) into one final code using
 * static tables built on the first mapCode call. secondaryMap holds, for some responses, the
 * override codes that are allowed; any other override becomes NO_VALUE. primaryMap then rewrites
 * the override for each response it lists. mapOverrideCode runs mapCode and then lets overrideMap
 * replace the result, looking it up with the original override code.
 */
package com.briridor.virtuososdk.internal.impl;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class ResponseCodeMap {
    /**
     * Marks "no code" in the results and table values.
     */
    public static int NO_VALUE = Integer.MIN_VALUE;

    public static SparseArray<SparseIntArray> primaryMap;
    public static SparseArray<SparseIntArray> secondaryMap;
    public static SparseArray<SparseIntArray> overrideMap;

    /**
     * Several response codes share one inner table instance, for example 20 and 21, or the eleven
     * responses mapped to failedToTwo. Changing an entry in a shared table changes it for all of
     * them.
     */
    public static void initMappings(){

        primaryMap = new SparseArray<>();
        secondaryMap = new SparseArray<>();
        overrideMap = new SparseArray<>();

        SparseIntArray failedCodes = new SparseIntArray();
        // Worked example: mapCode(-1, 10) finds no secondary table for -1, and primaryMap turns 10
        // into -2.
        failedCodes.put(10, -2);
        failedCodes.put(1, -2);
        failedCodes.put(9, -2);
        failedCodes.put(-2, NO_VALUE);
        primaryMap.put(-1, failedCodes);

        // secondary map lists the codes that are kept; any other code is converted to NO_VALUE.
        SparseIntArray keptCodes = new SparseIntArray();
        // The value 1 only marks presence, because SparseIntArray.get returns 0 for a missing key
        // and mapCode treats 0 as "not allowed".
        keptCodes.put(-3, 1);
        keptCodes.put(21, 1);
        keptCodes.put(20, 1);
        keptCodes.put(0, 1);
        keptCodes.put(1, 1);
        keptCodes.put(-1, 1);
        keptCodes.put(13, 1);
        keptCodes.put(14, 1);
        keptCodes.put(17, 1);
        keptCodes.put(16, 1);
        keptCodes.put(12, 1);
        keptCodes.put(19, 1);
        keptCodes.put(15, 1);
        // Worked example: mapCode(-2, 5) finds 5 missing here, so it becomes NO_VALUE; there is no
        // primary entry for -2, so NO_VALUE is returned.
        secondaryMap.put(-2, keptCodes);

        SparseIntArray clearedCodes = new SparseIntArray();
        clearedCodes.put(-1, NO_VALUE);
        clearedCodes.put(2, NO_VALUE);
        primaryMap.put(19, clearedCodes);

        SparseIntArray limitedCodes = new SparseIntArray();
        limitedCodes.put(-3, 1);
        limitedCodes.put(20, 1);
        limitedCodes.put(21, 1);
        // Worked example: mapCode(20, -1) finds -1 not allowed for 20, so the result is NO_VALUE.
        secondaryMap.put(20, limitedCodes);
        secondaryMap.put(21, limitedCodes);

        SparseIntArray clearedForTwo = new SparseIntArray();
        clearedForTwo.put(-1, NO_VALUE);
        clearedForTwo.put(-2, NO_VALUE);
        clearedForTwo.put(21, NO_VALUE);
        clearedForTwo.put(20, NO_VALUE);
        // Worked example: mapCode(2, 20) has no secondary table for 2, and the primary table sends
        // 20 to NO_VALUE.
        primaryMap.put(2, clearedForTwo);

        SparseIntArray mappedForOne = new SparseIntArray();
        mappedForOne.put(-1, 2);
        mappedForOne.put(-2, NO_VALUE);
        mappedForOne.put(-3, NO_VALUE);
        primaryMap.put(1, mappedForOne);

        SparseIntArray failedToTwo = new SparseIntArray();
        failedToTwo.put(-1, 2);
        // Only the override -1 is rewritten, to 2; other overrides pass through unchanged for
        // these responses.
        primaryMap.put(3, failedToTwo);
        primaryMap.put(4, failedToTwo);
        primaryMap.put(5, failedToTwo);
        primaryMap.put(6, failedToTwo);
        primaryMap.put(7, failedToTwo);
        primaryMap.put(15, failedToTwo);
        primaryMap.put(9, failedToTwo);
        primaryMap.put(16, failedToTwo);
        primaryMap.put(18, failedToTwo);
        primaryMap.put(13, failedToTwo);
        primaryMap.put(12, failedToTwo);

        SparseIntArray overrides = new SparseIntArray();
        overrides.put(1, NO_VALUE);
        overrides.put(2, NO_VALUE);
        overrides.put(-2, NO_VALUE);
        overrides.put(-3, NO_VALUE);
        overrideMap.put(3, overrides);
        overrideMap.put(4, overrides);
        overrideMap.put(5, overrides);
        overrideMap.put(6, overrides);
        overrideMap.put(7, overrides);
        overrideMap.put(11, overrides);
        overrideMap.put(12, overrides);
        overrideMap.put(13, overrides);
        overrideMap.put(14, overrides);
        overrideMap.put(15, overrides);
        overrideMap.put(17, overrides);
        overrideMap.put(16, overrides);
        overrideMap.put(18, overrides);
        overrideMap.put(19, overrides);
    }

    /**
     * Calls mapCode first, which also builds overrideMap if needed. Worked example:
     * mapOverrideCode(3, -1) gets 2 from mapCode; overrideMap[3] has no key -1, so 2 is kept.
     * mapOverrideCode(3, 1) gets 1, which overrideMap[3] turns into NO_VALUE.
     */
    public static int mapOverrideCode(int response, int override){
        int result = mapCode(response, override);
        SparseIntArray sub = overrideMap.get(response);
        if(sub != null){
            // Integer.MAX_VALUE serves as the "absent" sentinel, because no table stores that
            // value.
            int second = sub.get(override, Integer.MAX_VALUE);
            if (second != Integer.MAX_VALUE) {
                result = second;
            }
        }
        return result;
    }

    public static int mapCode(int response, int override) {

        if (primaryMap == null) {
            initMappings();
        }

        // First check if we already exclude this mapping
        SparseIntArray map = secondaryMap.get(response);
        if (map != null){
            // A response with an allow-list turns any unlisted override into NO_VALUE before the
            // primary lookup. That NO_VALUE can itself be rewritten only if the primary table
            // lists NO_VALUE as a key.
            if (map.get(override) == 0){
                override = NO_VALUE;
            }
        }

        map = primaryMap.get(response);
        if (map != null){
            int mapped = map.get(override, Integer.MAX_VALUE);
            if (mapped != Integer.MAX_VALUE){
                override = mapped;
            }
        }

        return override;

    }
}
