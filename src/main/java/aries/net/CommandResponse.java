package aries.net;

/**
 * The answer to a CommandRequest. The body may be null (a handler with nothing to say).
 */
public class CommandResponse {
    public final byte[] nullableBody;

    public CommandResponse(byte[] nullableBody) {
        this.nullableBody = nullableBody;
    }
}
