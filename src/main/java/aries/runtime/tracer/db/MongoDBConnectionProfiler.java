/*
 * Tracks MongoDB connections for the tracer by reading a per-connection key through reflection and
 * using it as a hash into MongoDBConnectionTrace. Allocation hooks create a
 * MongoDBConnectionObject the first time a hash is seen, set the transaction's running data source
 * name and record the current thread's hash. Release hooks remove that thread hash and drop the
 * record once it is disabled and has no threads left. Reflective Field and Method lookups are
 * cached in static fields and cleared after some access failures, so a later call resolves them
 * again. A newer path goes through an InternalConnection field, and a legacy path uses the
 * wrapper's serverAddress method or its _addr field.
 */
package aries.runtime.tracer.db;

import aries.base.log.Logger;
import aries.base.profile.IProfileMongoDBConnection;
import aries.base.sql.MongoDBConnectionKey;
import aries.base.sql.MongoDBConnectionObject;
import aries.base.sql.MongoDBConnectionTrace;
import aries.lang.profile.PiDBMessage;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.util.ObjectKeyMap;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MongoDBConnectionProfiler implements IProfileMongoDBConnection {

	public Object internalConnectionInit(Object target, Object internalConnection) {
		return MongoDBConnectionKey.init(internalConnection);
	}

	public void internalConnectionClose(Object target, Object internalConnection) {
		MongoDBConnectionTrace.release(internalConnection);	
	}
	
	/**
	 * Keyed by class name plus class loader, so same-named classes from different loaders keep
	 * separate Method entries.
	 */
	private static final ObjectKeyMap hostMethodCache = new ObjectKeyMap(2, 1f);
	private static final ObjectKeyMap portMethodCache = new ObjectKeyMap(2, 1f);
	/**
	 * Resolved from the first communicator class seen and reused for every later call until a read
	 * fails.
	 */
	private static Field internalConnectionField = null;
	private static Field connectionKeyField = null;
	/**
	 * Filled as a side effect of findInternalConnectionField, from the class of the object held in
	 * the internal-connection field.
	 */
	private static Method serverAddressMethod = null;
	private static Field legacyConnectionKeyField = null;
	/**
	 * Legacy lookups are tried only while both of these are null.
	 */
	private static Method serverAddressLegacyMethod;
	private static Field addrField;
	
	
	/**
	 * Does nothing without an active transaction or when no InternalConnection field is found. A
	 * hash of 0 means no usable key, and the method stops there.
	 */
	public void wrappedConnectionAllocate(Object wrapper, Object internalConnection, Object inboundCommunicator) {
		ActiveObject tx = ActiveObjectMeter.getInstance().get();
		if(tx == null) return;
		
		Field internalField = findInternalConnectionField(inboundCommunicator);
		if(internalField == null) return;
		
		int hash = 0;
		Object connection = null;
		try {
			connection = internalField.get(inboundCommunicator);
			hash = getConnectionHash(connection);			
		} catch (IllegalArgumentException e) {
			Logger.trace("D009", "ProfileMongoDBConnectionImpl.wrappedConnectionAllocate");
			Logger.trace("D009", e);
			// Clearing the cached field makes the next call rescan the communicator's fields.
			internalConnectionField = null;
		} catch (IllegalAccessException e) {
			Logger.trace("D009", "ProfileMongoDBConnectionImpl.wrappedConnectionAllocate");
			Logger.trace("D009", e);
			internalConnectionField = null;
		}
		if(hash == 0) return;
				
		Object raw = MongoDBConnectionTrace.get(hash);
		MongoDBConnectionObject connObj = null;
		if(raw != null) {
			connObj = (MongoDBConnectionObject) raw;
		} else {
			connObj = new MongoDBConnectionObject();
			connObj.enabled = true;
			connObj.internalConnectionHash = hash;
			connObj.startTime = System.currentTimeMillis();
			connObj.className = connection.getClass().getName();
			
			try {
				if(serverAddressMethod != null) {
					connObj.dbName = "mongodb/"+serverAddressMethod.invoke(connection).toString();
				}				
			} catch (Exception e1) {
				Logger.trace("D009", "wrappedConnectionAllocate cannot get server address");
				Logger.trace("D009", e1);
			}
			MongoDBConnectionTrace.put(hash, connObj);
		}
		tx.runningDataSourceName = connObj.dbName;
		// Caps recorded threads at 100 per connection, so further threads are not tracked and
		// their release only attempts a removal.
		if(connObj.threadKeys.size() < 100) {
			connObj.threadKeys.put(Thread.currentThread().hashCode());
		}
	}
	
	/**
	 * Reads the key field resolved on the first connection class and reuses it for all classes. A
	 * connection of another class throws IllegalArgumentException, which clears the cache so the
	 * next call re-resolves it.
	 */
	private static int getConnectionHash(Object connection) {
		int hash = 0;
		try {
			if(connectionKeyField == null) {
				connectionKeyField = connection.getClass().getDeclaredField("_ARIES_MONGODB_CONNECTION_KEY_");
				connectionKeyField.setAccessible(true);
			}
			if(connectionKeyField != null) {
				Object keyObj = connectionKeyField.get(connection);
				// A key of any other type leaves the hash at 0.
				if(keyObj!=null && keyObj instanceof MongoDBConnectionKey) {
					hash = ((MongoDBConnectionKey)keyObj).getKey();
				}
			}
		} catch (IllegalArgumentException e) {
			connectionKeyField = null;
			Logger.trace("D009", "getMongoDBInternalConnectionHashcode cannot get hashcode of internal connection" );
			Logger.trace("D009", e);
		} catch (Exception e) {
			Logger.trace("D009", "getMongoDBInternalConnectionHashcode cannot get hashcode of internal connection" );
			Logger.trace("D009", e);
		}
		return hash;
	}
	
	/**
	 * Scans only the fields declared on the argument's own class and takes the first one whose
	 * type is com.mongodb.connection.InternalConnection. It then reads that field once to resolve
	 * getServerAddress on the referenced object.
	 */
	private static Field findInternalConnectionField(Object internalConnection) {
		if(internalConnectionField != null) {
			return internalConnectionField;
		} 
		Field[] fields = internalConnection.getClass().getDeclaredFields();
		Field f = null;
		for(Field i: fields) {
			if(i.getType().getName().equals("com.mongodb.connection.InternalConnection")) {
				f = i;
				f.setAccessible(true);
				break;
			}
		}
		try {
			if(f != null) {
				// A null value here throws inside the try and is only logged, which leaves
				// serverAddressMethod unresolved.
				Object k = f.get(internalConnection);
				serverAddressMethod = k.getClass().getDeclaredMethod("getServerAddress");			
				serverAddressMethod.setAccessible(true);
			}
		} catch (IllegalArgumentException e) {
			internalConnectionField = null;
			Logger.trace("D009", "ProfileMongoDBConnectionImpl.getInnerConnectionOfMongoDB cannot get inner connection");
			Logger.trace("D009", e);
		} catch (IllegalAccessException e) {
			internalConnectionField = null;
			Logger.trace("D009", "ProfileMongoDBConnectionImpl.getInnerConnectionOfMongoDB cannot get inner connection");
			Logger.trace("D009", e);
		} catch (Exception e) {
			Logger.trace("D009", e);
		}
		// The field is cached even when the server-address lookup failed, so that lookup is not
		// retried while the field stays cached.
		internalConnectionField = f;		
		return internalConnectionField;
	}
	
    /**
     * Adds a profile message of xtype 1 naming the server object (through its toString) and the
     * database. It is skipped without a transaction or server object.
     */
    public void openDatabase(Object o, String dbName) {
		ActiveObject aobj = ActiveObjectMeter.getInstance().get();
		if(aobj == null || o == null) return;
		
		PiDBMessage m = new PiDBMessage();
		m.message = "datasource: mongodb/"+ o  + ", database: " + dbName;
		m.xtype = 1;		
		aobj.addProfile(m);
    }
    
	/**
	 * Resolves getHost and getPort declared on the connection's class and caches each one per
	 * class and loader. Example: getHost returning "db1" and getPort returning 27017 give
	 * "mongodb/db1:27017". A missing method is not cached, so it is looked up again on every call.
	 */
	private void captureDataSourceNameByIpPort(ActiveObject tx, Object connection) {
		if(connection == null) return;
		String identifier = connection.getClass().getName() + "("+connection.getClass().getClassLoader()+")";
		Method getHost = (Method) hostMethodCache.get(identifier);
		if(getHost == null) {
			try {
				getHost = connection.getClass().getDeclaredMethod("getHost");
				// Only puts are synchronized, and gets read the maps without locking.
				synchronized (hostMethodCache) {
					hostMethodCache.put(identifier, getHost);
				}
			} catch (NoSuchMethodException e) {
				Logger.trace("D009", "captureRunningDataSourceNameUsingIpPort not exist getHost method");
				Logger.trace("D009", e);
			}			
		}
		Method getPort = (Method) portMethodCache.get(identifier);
		if(getPort == null) {
			try {
				getPort = connection.getClass().getDeclaredMethod("getPort");
				synchronized (portMethodCache) {
					portMethodCache.put(identifier, getPort);
				}
			} catch (NoSuchMethodException e) {
				Logger.trace("D009", "captureRunningDataSourceNameUsingIpPort not exist getPort method");
				Logger.trace("D009", e);
			}
		}
		
		if(getHost == null || getPort == null) return;
		try {
			tx.runningDataSourceName = "mongodb/" + getHost.invoke(connection) + ":"+ getPort.invoke(connection);
		} catch (IllegalArgumentException e) {
			Logger.trace("D009", "captureRunningDataSourceNameUsingIpPort maybe reloaded some applications so clear method cache");
			Logger.trace("D009", e);
			// Clearing both caches forces fresh Method lookups on the next call.
			hostMethodCache.clear();
			portMethodCache.clear();
		} catch (IllegalAccessException e) {
			Logger.trace("D009", "captureRunningDataSourceNameUsingIpPort maybe reloaded some applications so clear method cache");
			Logger.trace("D009", e);
			hostMethodCache.clear();
			portMethodCache.clear();
		} catch (InvocationTargetException e) {
			Logger.trace("D009", e);
		}
	}
	
	/**
	 * Derives the data source name first from the wrapper's serverAddress result, through
	 * captureDataSourceNameByIpPort. If that method does not exist, it uses the _addr field
	 * instead, then tracks the wrapper by its legacy key hash.
	 */
	public void wrappedLegacyConnectionAllocate(Object wrapperConnection, Object inboudCommunicator) {
		ActiveObject tx = ActiveObjectMeter.getInstance().get();
		if(tx == null ||  wrapperConnection==null) return;
		
		// Once either the method or the field is cached, the method lookup is skipped.
		if(serverAddressLegacyMethod == null && addrField == null) {
			try {
				serverAddressLegacyMethod = wrapperConnection.getClass().getDeclaredMethod("serverAddress");
			} catch (NoSuchMethodException e) {
				Logger.trace("D009", "wrappedLegacyConnectionAllocate not exist serverAddress method");
				Logger.trace("D009", e);
			}
		}
		if(serverAddressLegacyMethod != null) {
			try {
				captureDataSourceNameByIpPort(tx, serverAddressLegacyMethod.invoke(wrapperConnection));
			} catch (Exception e1) {
				Logger.trace("D009", "wrappedLegacyConnectionAllocate failed invoke getServerAddress method");
				Logger.trace("D009", e1);
			} 
		} else if(addrField == null) {
			try {
				addrField = wrapperConnection.getClass().getDeclaredField("_addr");
				addrField.setAccessible(true);
			} catch (NoSuchFieldException e) {
				Logger.trace("D009", "ProfileMongoDBConnectionImpl.wrappedLegacyConnectionAllocate not exist _addr field");
				Logger.trace("D009", e);
			}
		}
		if(addrField != null) {
			try {
				Object addr = addrField.get(wrapperConnection);
				// This path prefixes the address text directly with "mongodb", without adding a
				// slash.
				tx.runningDataSourceName = "mongodb" + addr.toString();
			} catch (IllegalAccessException e) {
				Logger.trace("D009", "wrappedLegacyConnectionAllocate maybe reloaded some applications so clear method cache");
				Logger.trace("D009", e);
				// Resetting both makes the next call start again with the serverAddress lookup.
				serverAddressLegacyMethod = null;
				addrField = null;
			} catch (IllegalArgumentException e) {
				Logger.trace("D009", "wrappedLegacyConnectionAllocate maybe reloaded some applications so clear method cache");
				Logger.trace("D009", e);
				serverAddressLegacyMethod = null;
				addrField = null;
			}
		}

		// The hash comes from the key object's hashCode on the wrapper itself.
		int hash = getLegacyConnectionHash(wrapperConnection);
		if(hash == 0) return;
				
		Object raw = MongoDBConnectionTrace.get(hash);
		MongoDBConnectionObject connObj = null;
		if(raw != null) {
			connObj = (MongoDBConnectionObject) raw;
		} else {
			connObj = new MongoDBConnectionObject();
			connObj.enabled = true;
			connObj.internalConnectionHash = hash;
			connObj.startTime = System.currentTimeMillis();
			connObj.className = wrapperConnection.getClass().getName();
			
			// A new record copies whatever running data source name the transaction holds at this
			// point, which may be left over from an earlier step if both lookups failed.
			connObj.dbName = tx.runningDataSourceName;
			MongoDBConnectionTrace.put(hash, connObj);
		}
		if(connObj.threadKeys.size() < 100) {
			connObj.threadKeys.put(Thread.currentThread().hashCode());
		}
	}
	
	/**
	 * The hash is read from the communicator argument, and removeThreadKey accepts a null record
	 * when no entry exists.
	 */
	public void wrappedLegacyConnectionRelease(Object wrapperConnection, Object inboundCommunicator) {
		int hash = 0;
		try {
			hash = getLegacyConnectionHash(inboundCommunicator);
		} catch (Exception e) {
			Logger.trace("D009", "wrappedLegacyConnectionRelease failed get hashcode of internal connection");
			Logger.trace("D009", e);
		}
		if(hash != 0) {
			Object raw = MongoDBConnectionTrace.get(hash);
			removeThreadKey((MongoDBConnectionObject)raw, Thread.currentThread().hashCode());			
		}
	}
	
	/**
	 * Builds a name from the connection text with a leading slash ensured, plus the wrapper's
	 * identity hash. Example: "host:27017" becomes "mongodb/host:27017,hash=12345". It registers
	 * only when no MBean has that name yet.
	 */
	public void jmxRegister(Object wrapperConnection, Object connection) {
		String connectionString = connection.toString();
		if(!connectionString.startsWith("/")) connectionString = "/"+connectionString;
		String automaticName = "mongodb"+connectionString +",hash="+System.identityHashCode(wrapperConnection);
		if(MongoDBConnectionTrace.getMBean(automaticName) == null) {
			MongoDBConnectionTrace.registMBean(automaticName, wrapperConnection);
			Logger.trace("D009", "Register MongoDBConnection "+ wrapperConnection+": " + automaticName); 
		}
	}
	
	/**
	 * Builds the name as "mongodb/" plus the given string, with no hash suffix.
	 */
	public void jmxUnRegister(String connectionString) {
		MongoDBConnectionTrace.unRegisterMBean("mongodb/"+connectionString);
	}
	
	/**
	 * A non-negative connectionHash gives an ",instance=" suffix, and a negative one falls back to
	 * the connection's identity hash. Example: dbname "test" with hash 3 gives
	 * "mongodb/test,instance=3".
	 */
	public void jmxLegacyRegister(Object connection, Object dbname, int connectionHash) {
		String connectionString = dbname.toString();			
		if(!connectionString.startsWith("/")) {
			connectionString = "/" + connectionString;
		}
		connectionString = "mongodb"+connectionString;
		String automaticName = null;
		if (connectionHash > -1) {
			automaticName = connectionString + ",instance=" + connectionHash;
		} else {
			automaticName = connectionString + ",hash=" + System.identityHashCode(connection);
		}
		if(MongoDBConnectionTrace.getMBean(automaticName) == null) {
			Logger.trace("D009", "Register MongoDBConnection legacy style: "+ automaticName +", "+ connection); 				
			MongoDBConnectionTrace.registMBean(automaticName, connection);
		}
	}
	
	
	/**
	 * Only logs and does not unregister anything.
	 */
	public void jmxLegacyUnRegister(Object connection) {
		Logger.trace("D009", "close.. " + connection);				
	}
		
	/**
	 * On a failed read, both cached fields are cleared so the next call resolves them again.
	 */
	public void wrappedConnectionRelease(Object wrapper, Object internalConnection) {
		Field f = findInternalConnectionField(internalConnection);
		if(f==null) return;
		
		int hash = 0;
		try {
			hash = getConnectionHash(f.get(internalConnection));
		} catch (IllegalAccessException e) {
			internalConnectionField = null;
			connectionKeyField = null;
			Logger.trace("D009", "ProfileMongoDBConnectionImpl.wrappedConnectionRelease cannot get hashcode of internal connection");
			Logger.trace(e);
		} catch (IllegalArgumentException e) {
			internalConnectionField = null;
			connectionKeyField = null;
			Logger.trace("D009", "ProfileMongoDBConnectionImpl.wrappedConnectionRelease cannot get hashcode of internal connection");
			Logger.trace(e);
		}
		
		if(hash != 0) {
			Object raw = MongoDBConnectionTrace.get(hash);
			if(raw != null) {
				removeThreadKey((MongoDBConnectionObject)raw, Thread.currentThread().hashCode());
			}			
		}
	}
	
	/**
	 * A record is removed from the trace only when it is disabled and has no thread hashes left.
	 * An enabled record stays even when it has no threads.
	 */
	private static void removeThreadKey(MongoDBConnectionObject connObj, int key) {
		if(connObj == null) return;
		connObj.threadKeys.remove(key);
		if(connObj.enabled == false && connObj.threadKeys.size() == 0) {
			MongoDBConnectionTrace.remove(connObj.internalConnectionHash);
		}		
	}
	
	/**
	 * Unlike getConnectionHash, this accepts a key of any type and uses its hashCode. The field is
	 * resolved from the first class seen, and failures return 0 while leaving
	 * legacyConnectionKeyField as it is.
	 */
	private static int getLegacyConnectionHash(Object connection) {
		int hash = 0;
		try {
			if(legacyConnectionKeyField == null) {
				legacyConnectionKeyField = connection.getClass().getDeclaredField("_ARIES_MONGODB_CONNECTION_KEY_");
				legacyConnectionKeyField.setAccessible(true);
			}
			if(legacyConnectionKeyField != null) {
				Object keyObj = legacyConnectionKeyField.get(connection);
				if(keyObj!=null) {
					hash = keyObj.hashCode();
				}
			}
		} catch (Exception e) {
			Logger.trace("D009", "ProfileMongoDBConnectionImpl.wrappedConnectionRelease cannot get hashcode of internal connection(legacy)");
			Logger.trace("D009", e);
		}
		return hash;
	}
	
	/**
	 * Returns the wrapper unchanged.
	 */
	public Object connectionAllocateFromPool(Object wrapperConnection, Object poolinCommunicator) {
		return wrapperConnection;
	}
	
	
	
}
