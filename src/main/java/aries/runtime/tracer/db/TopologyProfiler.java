package aries.runtime.tracer.db;

import aries.base.profile.IProfileTopology;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.PiTopology;
import aries.util.HexDump;

import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Socket topology profiler keyed by thread id.
 *
 * <p>The class stores per-thread topology instances for SQL and other outgoing
 * traffic and fills in local and remote socket addresses when the socket
 * is read or written.</p>
 *
 */
public class TopologyProfiler implements IProfileTopology 
{
    /** Map of thread id to non-SQL topology. */
    private static final Map outgoingTopologies = new ConcurrentHashMap();
    /** Map of thread id to SQL outgoing topology. */
    private static final Map sqlTopologies = new ConcurrentHashMap();

    /**
     * Register a topology when only the thread and outgoing kind are known.
     *
     * @param thread the thread that owns the topology
     * @param type the outgoing kind to classify the topology
     */
    public void put(Thread thread, IncomingOutgoing type) 
    {
    	put(thread, type, (byte) 0);
    }
	
    /**
     * Register a topology for the thread if the thread has not already been tracked.
     *
     * @param thread the thread that owns the topology
     * @param type the outgoing kind that determines which map is used
     * @param sqlType subtype passed to the topology
     */
    public void put(Thread thread, IncomingOutgoing type, byte sqlType)
    {
    	if (thread == null)
    		return;
    	
    	if (type == IncomingOutgoing.SQLOUTGOING) {
    		if (sqlTopologies.get(thread.getId()) == null) {
    			sqlTopologies.put(thread.getId(), new PiTopology(type, sqlType));
    		} 
    	} else {
    		if (outgoingTopologies.get(thread.getId()) == null) {
    			outgoingTopologies.put(thread.getId(), new PiTopology(type, sqlType)); 
    		} 
    	}
    }
	
    /**
     * Retrieve a tracked topology for the specified thread and kind.
     *
     * @param threadId the thread id to look up
     * @param type the outgoing kind that determines which map is used
     * @return the matching topology object, or {@code null} if absent
     */
    public Object get(long threadId, IncomingOutgoing type) 
    {
    	if (type == IncomingOutgoing.SQLOUTGOING) {
    		return sqlTopologies.get(threadId);
    	} else {
    		return outgoingTopologies.get(threadId);
    	}
    }
    
    /**
     * Find the SQL topology of the thread, or else its outgoing topology.
     *
     * @param threadId the thread id to look up
     * @return the matching topology, or {@code null} when absent
     */
    private PiTopology findForPending(long threadId)
    {
		PiTopology topology = (PiTopology) get(threadId, IncomingOutgoing.SQLOUTGOING);
		
		if (topology == null)
			topology = (PiTopology) get(threadId, IncomingOutgoing.OUTGOING);
		
		return topology;
    }

    /**
     * Remove a tracked topology for the specified thread and kind.
     *
     * @param threadId the thread id to remove
     * @param type the outgoing kind that determines which map is used
     */
    public void remove(long threadId, IncomingOutgoing type) 
    {
    	if (type == IncomingOutgoing.SQLOUTGOING) {
    		sqlTopologies.remove(threadId);
    	}
    	else {
    		outgoingTopologies.remove(threadId);
    	}
    }

    /**
     * Record the address tuple for a single-value socket read event.
     *
     * @param socket the socket associated with the read
     * @param b the value read
     */
    public void read(Socket socket, int b) 
    {
    	byte[] data = HexDump.intToByteArray(b);
    	read(socket, data, 0, data.length);
    }

    /**
     * Record the address tuple for a byte-buffer read event.
     *
     * @param socket the socket associated with the read
     * @param b the read buffer
     * @param off the start offset in the buffer
     * @param len the number of bytes read
     */
    public void read(Socket socket, byte[] b, int off, int len) 
    {   
    	recordAddresses(socket);
    }

    /**
     * Record the address tuple for a single-value socket write event.
     *
     * @param socket the socket associated with the write
     * @param i the value to write
     */
    public void write(Socket socket, int i) 
    {
    	write(socket, null, 0, 0);
    }

    /**
     * Record the address tuple for a byte-buffer write event.
     *
     * @param socket the socket associated with the write
     * @param b the write buffer
     * @param off the start offset in the buffer
     * @param len the number of bytes written
     */
    public void write(Socket socket, byte[] b, int off, int len) 
    {
    	recordAddresses(socket);
    }
    
    /**
     * Populate the pending topology with socket-level local and remote endpoint data.
     *
     * @param socket the socket that provides endpoint information
     */
    public void recordAddresses(Socket socket)
    {
		if (socket == null)
		    return;
		
		PiTopology topology = findForPending(Thread.currentThread().getId());
		if (topology != null && topology.localAddress == null) {
		    topology.localAddress = socket.getLocalAddress().getHostAddress();
		    topology.remoteAddress = socket.getInetAddress().getHostAddress();
		    topology.localPort = socket.getLocalPort();
		    topology.remotePort = socket.getPort();
		}
    }
}
