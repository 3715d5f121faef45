/*
 * Maps xType byte codes onto three language codes: 1 and 3 map to 1, 2 and 4 map to 2, and 5 maps
 * to 3. Any other value throws a RuntimeException carrying that value.
 */
package aries.util;

public class LanguageTypeFromXType {
     public static byte toLanguageType(byte xType) {

        byte langType;

        switch (xType) {
            case 1:
            case 3:
                langType = 1;
                break;

            case 2:
            case 4:
                langType = 2;
                break;

            case 5:
                langType = 3;
                break;

            default:
                throw new RuntimeException("Unknown xtype for language:" + xType);
        }

        return langType;
    }

}
