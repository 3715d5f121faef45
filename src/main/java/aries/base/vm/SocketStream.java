package aries.base.vm;

/** Marks the socket stream wrappers (SocketInputStream, SocketOutputStream). */
public interface SocketStream {
}
