/*
 * Converts between a Cookie header string and a ValueMap. parse splits name=value pairs on '=' and
 * ';' and unescapes each part, and format escapes the non-null entries and joins them with ';'.
 */
package aries.codec;

import java.util.Iterator;

public class CookieCodec {

    /**
     * @param cookieStr String from HTTP HEADER FIELD(Cookie)
     * @throws CodecException
     */
    public static ValueMap parse(String cookieStr) throws CodecException {
        ValueMap parsed = new ValueMap();
        Tokenizer st = new Tokenizer(cookieStr);

        while (st.hasMore()) {
            String key = CookieEscaper.unescape(st.nextTo('='));
            st.next('=');
            parsed.put(key, CookieEscaper.unescape(st.nextTo(';')));
            // Steps past the ';' before reading the next key, so "a=1;b=2" gives the keys a and b.
            st.next();
        }

        return parsed;
    }

    public static String format(ValueMap parsedCookie) throws CodecException {
        boolean paramExists = false;
        Iterator keyIterator = parsedCookie.keys();

        StringBuffer sb = new StringBuffer();
        while (keyIterator.hasNext()) {
            Object o = keyIterator.next();
            String key = o.toString();

            // Null-valued entries are dropped, and paramExists puts ';' only between written
            // pairs, so the result has no leading or trailing separator.
            if (parsedCookie.isNull(key)) {
                continue;
            }

            if (paramExists) sb.append(';');
            sb.append(CookieEscaper.escape(key));
            sb.append("=");
            sb.append(CookieEscaper.escape(parsedCookie.getString(key)));
            paramExists = true;
        }

        return sb.toString();
    }

}
