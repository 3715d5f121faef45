/*
 * Holds one established data-server session: its domain id, the instance id the server assigned,
 * the connection, the request sender, and the keep-alive timeout. A timeout of 0 means the
 * provider's 10000 ms default applies.
 */
package aries.control.config2;

import aries.nio.CommandRequestSendTarget;
import aries.nio.ConnectionHandle;

public class Session {
    public final short domainId;
    public final short instanceId;
    public final ConnectionHandle connection;
    public final CommandRequestSendTarget requestTarget;
    public final long keepAliveTimeout;

    public Session(short domainId, short instanceId, ConnectionHandle connection, CommandRequestSendTarget requestTarget, long keepAliveTimeout) {
        this.domainId = domainId;
        this.instanceId = instanceId;
        this.connection = connection;
        this.requestTarget = requestTarget;
        this.keepAliveTimeout = keepAliveTimeout;
    }
}
