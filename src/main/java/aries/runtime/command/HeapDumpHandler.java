package aries.runtime.command;

import aries.base.IRequestHandler;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.BOOL;
import aries.lang.LONG_STRING;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.util.FileUtil;
import aries.util.StringUtils;

/**
 * Heap Dump Handler
 *
 */
public class HeapDumpHandler implements IRequestHandler {
	
    /**
     * The key of this level1 handler
     * @return key
     */
    public short getKey() {
    	return 633;
    }

    /**
     * Process multi-level command
     * @param request request with multi-level order
     * @return result packet ready to send as tcp/ip packet
     */
    public byte[] process(CommandRequest request) throws NotAvailableCommandException {

        if (!aries.control.jni.JvmTiJni.INIT_OK) {
        	Logger.info("Heap jni module is not loaded properly. Check agentlib option.");
        	return null;
        }

        try {
	        switch (request.level2Key) {
	            case 10: return this.getTopLoadedClasses(request.body);
	            case 20: return this.getTopLoadedObjects(request.body);
	            case 30: return this.getTopLoadedObjectsLimit(request.body);
	            case 40: return this.dumpHeap(request.body);
	            case 50: return this.readDumpFile(request.body);
	            default: throw new NotAvailableCommandException();
	        }
        } catch(NotAvailableCommandException ex) {
        	// DO NOT LOG
        	throw ex;
        } catch(UnsatisfiedLinkError ex) {
        	// HEAP IS NOT SUPPORTED
        	aries.control.jni.JvmTiJni.INIT_OK = false;
        } catch(Throwable ex) {
        	Logger.info("I001", ex);
		}

		return null;
    }

    /**
     * Returns top loaded classes info
     * @param body request body holding topCount, includeClass and excludeClass
     * @return result packet
     */
    private byte[] getTopLoadedClasses(byte[] body) {
        TMAP m = (TMAP)TypeUtil.next(body, 0);
        int topCount = m.intValue("topCount");
        String includeClass = m.stringValue("includeClass");
        String excludeClass = m.stringValue("excludeClass");
        if(includeClass == null) {
            includeClass = "";
        }
        if(excludeClass == null) {
            excludeClass = "";
        }
        LONG_STRING r = new LONG_STRING(aries.control.jni.JvmTiJni.getTopLoadedClasses(topCount, includeClass, excludeClass));
        return r.toBytes();
    }

    /**
     * Returns top loaded objects info
     * @return result packet
     */
    private byte[] getTopLoadedObjects(byte[] body) {
        LONG_STRING r = new LONG_STRING(aries.control.jni.JvmTiJni.getTopLoadedObjects(0, "", ""));
        return r.toBytes();
    }

    /**
     * Returns top loaded objects info, limited
     * @return result packet
     */
    private byte[] getTopLoadedObjectsLimit(byte[] body) {
        TMAP m = (TMAP)TypeUtil.next(body, 0);
        int topCount = m.intValue("topCount");
        String includeClass = m.stringValue("includeClass");
        String excludeClass = m.stringValue("excludeClass");
        if(topCount == 0) {
            topCount = 20;
        }
        if(includeClass == null) {
            includeClass = "";
        }
        if(excludeClass == null) {
            excludeClass = "";
        }
        LONG_STRING r = new LONG_STRING(aries.control.jni.JvmTiJni.getTopLoadedObjectsLimit(20000, topCount, includeClass, excludeClass));
        return r.toBytes();
    }

    /**
     * Dump heap file
     * @param body request body holding dumpFileName, topCount, depth and includeClass
     * @return TRUE:success, FALSE:fail
     */
    private byte[] dumpHeap(byte[] body) throws java.io.IOException {
        TMAP m = (TMAP)TypeUtil.next(body, 0);
        String dumpFileName = m.stringValue("dumpFileName");
        int topCount = m.intValue("topCount");
        int depth = m.intValue("depth");
        String includeClass = m.stringValue("includeClass");
        java.io.File file = dumpFile(dumpFileName);
        BOOL r = new BOOL(file != null && aries.control.jni.JvmTiJni.dumpHeap(file.getPath(), topCount, depth, includeClass));
        return r.toBytes();
    }
    
    /**
     * Read dump file and return for consumers.
     * @return file content
     */
    private byte[] readDumpFile(byte[] body) {
        TMAP m = (TMAP)TypeUtil.next(body, 0);
        String dumpFileName = m.stringValue("dumpFileName");
		if (StringUtils.isNone(dumpFileName)) {
			return new BOOL(false).toBytes();
		}

		java.io.InputStream in = null;
        try {
			java.io.File file = dumpFile(dumpFileName);
			if (file == null) {
				return new BOOL(false).toBytes();
			}
			in = new java.io.FileInputStream(file);
			byte[] buff = FileUtil.readAll(in);
			LONG_STRING r = new LONG_STRING(new String(buff));
			return r.toBytes();
		} catch (Exception ex) {
			Logger.info("I001", ex);
		}
		return (new LONG_STRING()).toBytes();
    }

    /**
     * The dump file of the given name, relative or absolute, when it lies inside dump_dir; else null.
     */
    private static java.io.File dumpFile(String dumpFileName) throws java.io.IOException {
        java.io.File dir = new java.io.File(ConfigCache.getValue("dump_dir")).getCanonicalFile();
        java.io.File file = new java.io.File(dumpFileName);
        file = (file.isAbsolute() ? file : new java.io.File(dir, dumpFileName)).getCanonicalFile();
        return file.getPath().startsWith(dir.getPath() + java.io.File.separator) ? file : null;
    }
	
	
		
}
