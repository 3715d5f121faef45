/*
 * Gathers integer event codes as named constants. Each constant's value equals the number in its
 * name, so CODE_23 is 23. The numbers fall in groups with gaps: 11 to 32, 51 to 59, 60 to 66, 81
 * to 89 and 91 to 98. Declaration order does not matter to the values; CODE_66 is declared before
 * CODE_64 and CODE_65. ConfigController passes the literal 23 to ConfigDispatcher.dispatch, the
 * same value as CODE_23.
 */
package aries.control;

/** EVENT CODES NUMBER */
public class EventCodes {

    public static final int CODE_11 = 11;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static final int CODE_24 = 24;
    public static final int CODE_29 = 29;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int CODE_32 = 32;

    public static final int CODE_51 = 51;
    public static final int CODE_53 = 53;
    public static final int CODE_54 = 54;
    public static final int CODE_55 = 55;
    public static final int CODE_56 = 56;
    public static final int CODE_58 = 58;
    public static final int CODE_59 = 59;

    public static final int CODE_60 = 60;
    public static final int CODE_61 = 61;
    public static final int CODE_62 = 62;
    public static final int CODE_63 = 63;
    public static final int CODE_66 = 66;
    public static final int CODE_64 = 64;
    public static final int CODE_65 = 65;

    public static final int CODE_81 = 81;
    public static final int CODE_82 = 82;
    public static final int CODE_83 = 83;
    public static final int CODE_87 = 87;
    public static final int CODE_88 = 88;
    public static final int CODE_89 = 89;

    public static final int CODE_91 = 91;
    public static final int CODE_92 = 92;
    public static final int CODE_93 = 93;
    public static final int CODE_94 = 94;
    public static final int CODE_95 = 95;
    public static final int CODE_96 = 96;
    public static final int CODE_97 = 97;
    public static final int CODE_98 = 98;

}
