/*
 * Produces rewritten class-file bytes for instrumented classes from an InputStream holding the
 * original class bytes. The simple cases get a Patch from BCIFactory and pass through patchStream,
 * which reads the stream fully and applies the patch if one exists. The file, socket, context and
 * thread cases build their own ASM patchers. The file and socket cases chain two passes, each pass
 * taking the bytes produced by the one before.
 */
package aries.control.util;

import aries.base.profile.ProfileFile;
import aries.base.profile.ProfileSocket;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.async.ASMContext;
import aries.control.bci.async.ASMFileClose;
import aries.control.bci.async.ASMFileOpen;
import aries.control.bci.async.ASMIbmThread;
import aries.control.bci.async.ASMSocketStream;
import aries.control.bci.async.ASMThread;
import aries.control.rule.ClassRedefineUtil;
import aries.control.rule.MethodFilter2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.SystemProperty;

import java.io.InputStream;
import java.util.List;

public class LWSTUtil {

    public static byte[] patchForXmlDomParser(InputStream is) {
        Patch patch = BCIFactory.create(BCI_TYPE.XML_DOM_PARSER);
        InputStream stream = is;
        return patchStream(patch, stream);
    }
    
    public static byte[] patchForXmlSaxParser(InputStream is) {
        Patch patch = BCIFactory.create(BCI_TYPE.XML_SAX_PARSER);
        InputStream stream = is;
        return patchStream(patch, stream);
    }
    
    public static byte[] patchForFileInputStream(InputStream is, boolean useLowerVersion) {
        ASMFileOpen asmFileOpen = new ASMFileOpen(ProfileFile.class.getName(), "openFile");
        ASMFileClose asmFileClose = new ASMFileClose(ProfileFile.class.getName(), "closeFile");
        // The open pass runs first, and the close pass rewrites its output; both redirect to
        // ProfileFile's "openFile" and "closeFile".
        return asmFileClose.patchForLwst(asmFileOpen.patchForLwst(ClassRedefineUtil.readStreamBytes(is), useLowerVersion));
    }
    
    public static byte[] patchForSocket(InputStream is) {
        ASMSocketStream asmRead = new ASMSocketStream("Ljava/io/InputStream;", ProfileSocket.class.getName(), "getInSocket");
        ASMSocketStream asmWrite = new ASMSocketStream("Ljava/io/OutputStream;", ProfileSocket.class.getName(), "getOutSocket");
        // The read pass targets getInputStream with the InputStream descriptor, then the write
        // pass targets getOutputStream on the already patched bytes.
        return asmWrite.patchForLwst(asmRead.patchForLwst(ClassRedefineUtil.readStreamBytes(is), "getInputStream"), "getOutputStream");
    }
    
    public static byte[] patchForContext(InputStream is) {
        // The cast assumes the factory returns an ASMContext for CONTEXT; another type would throw
        // ClassCastException.
        ASMContext patcher = (ASMContext) BCIFactory.create(BCI_TYPE.CONTEXT);
        // The class is parsed once, each method matching "lookup" is patched in place, and the
        // whole class is serialized at the end.
        ClassWrapper classWrapper = ASMUtil.parse(ClassRedefineUtil.readStreamBytes(is));
        for(MethodWrapper methodWrapper : (List<MethodWrapper>) classWrapper.methodWrappers) {
            if(MethodFilter2.matchesMethodName(classWrapper, methodWrapper, "lookup")) {
                patcher.patchForLwst(methodWrapper);
            }
        }
        return ASMUtil.toBytes(classWrapper);
    }
    
    public static byte[] patchForMap(InputStream is) {
        Patch patch = BCIFactory.create(BCI_TYPE.MAP);
        InputStream stream = is;
        return patchStream(patch, stream);
    }
    
    public static byte[] patchForCollection(InputStream is) {
        Patch patch = BCIFactory.create(BCI_TYPE.COLLECTION);
        InputStream stream = is;
        return patchStream(patch, stream);
    }

    public static byte[] patchForThread(InputStream is) {
        // IBM VMs use a different patcher type; each branch reads the raw bytes through
        // patchStream with a null patch.
        if(SystemProperty.IBM_VM) {
            ASMIbmThread patch = (ASMIbmThread) BCIFactory.create(BCI_TYPE.PROFILE_THREAD_FOR_IBM);
            if(patch != null) {
                return  patch.patchForLwst(patchStream(null, is));
            }
            else {
                // When no patcher is available, an empty array is returned and the stream is not
                // read.
                return new byte[0];
            }   
        }
        else {
            ASMThread patch = (ASMThread) BCIFactory.create(BCI_TYPE.PROFILE_THREAD);
            if(patch != null) {
                return patch.patchForLwst(patchStream(null, is));
            }
            return new byte[0];
        }
    } 
    
    /**
     * A null patch returns the stream's bytes unchanged, which the thread patchers rely on.
     */
    private static byte[] patchStream(Patch patch, InputStream src) {
        if(patch != null) {
            return patch.patch(ClassRedefineUtil.readStreamBytes(src));
        }
        else {
            return ClassRedefineUtil.readStreamBytes(src);
        }
    }

}
