/*
 * Defines a fixed set of shared StatusCode constants, each built from a short number and a flag.
 * The constructor passes the number on to ShortCode only when the flag is true and passes 0
 * otherwise. So the flag, not the number, decides which value each constant actually carries, and
 * many constants with different numbers end up carrying the same value.
 */
package app.code;

import code.ShortCode;

public class StatusCode extends ShortCode {

    /**
     * Value handed to ShortCode in place of the given number whenever the flag is false; every
     * such constant shares it.
     */
    private static final short UNKNOWN = 0;
    /**
     * These are built with false, so CODE_80 through CODE_87 and CODE_8 all hand UNKNOWN (0) to
     * ShortCode rather than their own numbers.
     */
    public static final StatusCode CODE_80 = new StatusCode((short) 80, false);
    public static final StatusCode CODE_81 = new StatusCode((short) 81, false);
    public static final StatusCode CODE_82 = new StatusCode((short) 82, false);
    public static final StatusCode CODE_83 = new StatusCode((short) 83, false);
    public static final StatusCode CODE_84 = new StatusCode((short) 84, false);
    public static final StatusCode CODE_85 = new StatusCode((short) 85, false);
    public static final StatusCode CODE_86 = new StatusCode((short) 86, false);
    public static final StatusCode CODE_87 = new StatusCode((short) 87, false);
    public static final StatusCode CODE_8 = new StatusCode((short) 8, false);
    /**
     * These are built with true, so each keeps its own number: CODE_608 hands 608 to ShortCode.
     */
    public static final StatusCode CODE_608 = new StatusCode((short) 608, true);
    public static final StatusCode CODE_609 = new StatusCode((short) 609, true);
    public static final StatusCode CODE_610 = new StatusCode((short) 610, true);
    public static final StatusCode CODE_611 = new StatusCode((short) 611, true);
    public static final StatusCode CODE_612 = new StatusCode((short) 612, true);
    public static final StatusCode CODE_613 = new StatusCode((short) 613, true);
    public static final StatusCode CODE_614 = new StatusCode((short) 614, true);
    public static final StatusCode CODE_615 = new StatusCode((short) 615, true);
    public static final StatusCode CODE_616 = new StatusCode((short) 616, true);
    public static final StatusCode CODE_617 = new StatusCode((short) 617, true);
    public static final StatusCode CODE_618 = new StatusCode((short) 618, true);
    public static final StatusCode CODE_619 = new StatusCode((short) 619, true);
    public static final StatusCode CODE_620 = new StatusCode((short) 620, true);
    public static final StatusCode CODE_621 = new StatusCode((short) 621, true);
    public static final StatusCode CODE_622 = new StatusCode((short) 622, true);
    public static final StatusCode CODE_656 = new StatusCode((short) 656, true);
    public static final StatusCode CODE_657 = new StatusCode((short) 657, true);
    /**
     * Like the first group, these false constants (128 to 135, 98, 99, 112, 144 and 145) all carry
     * 0.
     */
    public static final StatusCode CODE_128 = new StatusCode((short) 128, false);
    public static final StatusCode CODE_129 = new StatusCode((short) 129, false);
    public static final StatusCode CODE_130 = new StatusCode((short) 130, false);
    public static final StatusCode CODE_131 = new StatusCode((short) 131, false);
    public static final StatusCode CODE_132 = new StatusCode((short) 132, false);
    public static final StatusCode CODE_133 = new StatusCode((short) 133, false);
    public static final StatusCode CODE_134 = new StatusCode((short) 134, false);
    public static final StatusCode CODE_135 = new StatusCode((short) 135, false);
    public static final StatusCode CODE_98 = new StatusCode((short) 98, false);
    public static final StatusCode CODE_99 = new StatusCode((short) 99, false);
    public static final StatusCode CODE_112 = new StatusCode((short) 112, false);
    public static final StatusCode CODE_144 = new StatusCode((short) 144, false);
    public static final StatusCode CODE_145 = new StatusCode((short) 145, false);
    /**
     * These true constants keep their numbers. The largest, 1122, still fits the short range of
     * -32768 to 32767, so the casts lose nothing.
     */
    public static final StatusCode CODE_262 = new StatusCode((short) 262, true);
    public static final StatusCode CODE_278 = new StatusCode((short) 278, true);
    public static final StatusCode CODE_360 = new StatusCode((short) 360, true);
    public static final StatusCode CODE_1034 = new StatusCode((short) 1034, true);
    public static final StatusCode CODE_1122 = new StatusCode((short) 1122, true);
    public static final StatusCode CODE_2 = new StatusCode((short) 2, true);
    public static final StatusCode CODE_4 = new StatusCode((short) 4, true);
    public static final StatusCode CODE_5 = new StatusCode((short) 5, true);
    public static final StatusCode CODE_6 = new StatusCode((short) 6, true);
    public static final StatusCode CODE_7 = new StatusCode((short) 7, true);

    /**
     * The constructor is public, so callers can build further codes under the same rule: new
     * StatusCode((short) 500, false) carries 0, and new StatusCode((short) 500, true) carries 500.
     */
    public StatusCode(short code, boolean isDisabled) {
        super(isDisabled ? code : UNKNOWN);
    }
}
