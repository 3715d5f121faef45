/*
 * Reads a version from the file name of the jar that holds BuildInfo. findJarPath locates the
 * class resource and cuts the decoded, lowercased URL path after ".jar". getJarVersion keeps the
 * text between the last '-' and the extension, and getVersionGroup maps that text to 1 or 2.
 */
package aries.version;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

public class BuildInfo {

    public static String getJarVersion() {
        String jarPath = findJarPath(BuildInfo.class);
        if (jarPath == null)
            return null;

        // For "/lib/aries-1.2.3.jar" this gives "1.2.3", since length() - 4 drops ".jar".
        return jarPath.substring(jarPath.lastIndexOf("-") + 1, jarPath.length() - 4);
    }

    public static Byte getVersionGroup() {
        String jarVersion = getJarVersion();
        if (jarVersion == null)
            return null;

        // A version starting with "0" maps to 1 and any other maps to 2.
        return jarVersion.startsWith("0") ? (byte) 1 : (byte) 2;
    }

    private static String findJarPath(Class clazz) {
        URL url = clazz.getResource("/" + clazz.getName().replace('.', '/').trim() + ".class");
        if (url == null) {
            return null;
        }
        String path = url.getPath();

        String jarPath;
        try {
            jarPath = URLDecoder.decode(path, "UTF-8").toLowerCase();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        if (!jarPath.toLowerCase().contains(".jar")) {
            return null;
        }

        // "file:/lib/a-1.0.jar!/aries/version/BuildInfo.class" becomes "file:/lib/a-1.0.jar".
        jarPath = jarPath.substring(0, jarPath.lastIndexOf(".jar!") + 4);
        return jarPath;
    }


}
