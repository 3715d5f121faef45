/*
 * Which way a connection of a transaction goes: into the server, out of it, or out to a database.
 */
package aries.enums;

public enum IncomingOutgoing {
	NONE, INCOMING, OUTGOING, SQLOUTGOING
}
