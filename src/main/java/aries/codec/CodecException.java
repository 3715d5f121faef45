/*
 * Checked error for the codec classes, holding either a message or a wrapped throwable whose
 * message it reuses.
 */
package aries.codec;

public class CodecException extends Exception {
    private static final long serialVersionUID = 0L;

    private Throwable cause;

    public CodecException(String message) {
        super(message);
    }

    public CodecException(Throwable cause) {
        super(cause.getMessage());
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

}
