/*
 * Cookie name and value escaping: org.json's Cookie.escape and unescape.
 */
package aries.codec;

import org.json.Cookie;

public class CookieEscaper {
    public static String escape(String s) {
        return Cookie.escape(s);
    }

    public static String unescape(String s) {
        return Cookie.unescape(s);
    }
}
