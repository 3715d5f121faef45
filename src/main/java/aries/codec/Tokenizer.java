/*
 * Reads a text one character or one part at a time: org.json's JSONTokener, its errors as CodecException.
 */
package aries.codec;

import org.json.JSONException;
import org.json.JSONTokener;

public class Tokenizer {
    private final JSONTokener tokener;

    public Tokenizer(String s) {
        tokener = new JSONTokener(s);
    }

    /**
     * Returns true while unread characters remain. Each method here rethrows the tokener's
     * JSONException as CodecException.
     */
    public boolean hasMore() throws CodecException {
        try {
            return tokener.more();
        } catch (JSONException e) {
            throw new CodecException(e);
        }
    }

    public char next() throws CodecException {
        try {
            return tokener.next();
        } catch (JSONException e) {
            throw new CodecException(e);
        }
    }

    /**
     * Reads one character and fails with CodecException when it differs from c.
     */
    public char next(char c) throws CodecException {
        try {
            return tokener.next(c);
        } catch (JSONException e) {
            throw new CodecException(e);
        }
    }

    /**
     * Returns the text up to but not including the delimiter, a line break or the end, trimmed.
     * The delimiter itself is left unread.
     */
    public String nextTo(char delimiter) throws CodecException {
        try {
            return tokener.nextTo(delimiter);
        } catch (JSONException e) {
            throw new CodecException(e);
        }
    }
}
