/*
 * Named integer codes whose values equal the numbers in their names, plus FIELD_NAMES, a
 * FieldNameMap produced from this class.
 */
package aries.runtime.tracer;

import aries.util.FieldNameMap;

public class ProfileCodes {
    /**
     * Values are not contiguous: nothing lies between 0 and 10, and 49, 53, 61 to 69 and 79 to 99
     * are absent, so do not assume a dense range.
     */
    public final static int CODE_0 = 0;
    public final static int CODE_10 = 10;
    public final static int CODE_15 = 15;
    public final static int CODE_20 = 20;
    public final static int CODE_21 = 21;
    public final static int CODE_22 = 22;
    public static final int CODE_45 = 45;
    public final static int CODE_46 = 46;
    public final static int CODE_47 = 47;
    public final static int CODE_48 = 48;
    public final static int CODE_50 = 50;
    public final static int CODE_51 = 51;
    public final static int CODE_52 = 52;
    public final static int CODE_54 = 54;
    public final static int CODE_55 = 55;
    public final static int CODE_56 = 56;
    public final static int CODE_57 = 57;
    public final static int CODE_58 = 58;
    public final static int CODE_59 = 59;
    public final static int CODE_60 = 60;
    public final static int CODE_70 = 70;
    public final static int CODE_71 = 71;
    public final static int CODE_72 = 72;
    public final static int CODE_73 = 73;
    public final static int CODE_74 = 74;
    public final static int CODE_75 = 75;
    public final static int CODE_76 = 76;
    public final static int CODE_77 = 77;
    public final static int CODE_78 = 78;
    public static final int CODE_100 = 100;
    /**
     * Built once at class initialization from ProfileCodes.class. It is public and not final, so
     * other code can reassign it.
     */
    public static FieldNameMap FIELD_NAMES = FieldNameMap.toMap(ProfileCodes.class);
}
