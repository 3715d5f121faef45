/*
 * Holds a three-part numeric version parsed from dotted text and orders versions by major, then
 * minor, then patch. Missing parts default to 0, so "1.2" equals "1.2.0".
 */
package aries.version;

public class Version implements Comparable {
    public int major = 0;
    public int minor = 0;
    public int patch = 0;

    public Version() {
    }

    /**
     * Elements past the third are ignored.
     */
    public Version(int[] v) {
        if (v.length > 0)
            major = v[0];

        if (v.length > 1)
            minor = v[1];

        if (v.length > 2)
            patch = v[2];
    }

    /* return
     *   1 : higher version
     *   0 : same version
     *   -1 : lower version
     */
    public int compareVersion(Version o) {
        // The first part that differs decides the result, so 1.0.1 against 1.0.0 returns 1 at the
        // patch step.
        if (major > o.major) {
            return 1;
        } else if (major < o.major) {
            return -1;
        }

        if (minor > o.minor) {
            return 1;
        } else if (minor < o.minor) {
            return -1;
        }

        if (patch > o.patch) {
            return 1;
        } else if (patch < o.patch) {
            return -1;
        }

        return 0;
    }

    public static Version parse(String s) {
        if (s == null) {
            return new Version();
        }

        if ("".equals(s)) {
            return new Version();
        }

        // A non-numeric part makes parseInt throw NumberFormatException, while null or empty text
        // gives 0.0.0.
        String[] split = s.split("\\.");
        int[] ints = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            ints[i] = Integer.parseInt(split[i]);
        }

        return new Version(ints);
    }

    public static boolean isSameVersion(String s, String s1) {
        return parse(s).compareVersion(parse(s1)) == 0;
    }

    public static void printComparison(String[] args) {
        int r;

        r = parse("1.0.1").compareVersion(parse("1.0.0"));
        System.out.println(r); //1
    }

    /**
     * Throws ClassCastException when the argument is not a Version.
     */
    public int compareTo(Object o) {
        return compareVersion((Version) o);
    }

}
