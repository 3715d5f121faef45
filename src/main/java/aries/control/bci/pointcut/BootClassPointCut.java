/*
 * Redefines already loaded JDK classes so that file streams, Socket, Throwable, OutOfMemoryError,
 * Thread, and six collection and map classes carry profiling hooks. Each feature reads the class
 * bytes, runs its patch objects over them, and hands the result to ClassRedefineUtil. trigger runs
 * the config-driven enabling at most once per JVM, and only when the agent supports redefinition.
 * Each turnOn method compares its AtomicBoolean with the requested state. It then instruments the
 * class and, in a finally block, records the state and writes the matching config key back. When
 * called with false, an instrument method redefines the class with its unpatched bytes.
 */
package aries.control.bci.pointcut;

import aries.base.JavaAgent;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.ProfileException;
import aries.base.profile.ProfileFile;
import aries.base.profile.ProfileSocket;
import aries.control.rule.ClassRedefineUtil;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.async.ASMFileClose;
import aries.control.bci.async.ASMFileOpen;
import aries.control.bci.async.ASMSocketStream;
import aries.control.bci.async.ASMThrowable;
import aries.control.util.ClassDumpUtil;
import aries.util.SystemProperty;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  BootClassPointCut는 부트 클래스 계측을 담당하는 Util성 클래스 입니다. <br/>
 *
 *  BootClassPointCut에서 계측할 수 있는 클래스는 다음과 같습니다.<br/>
 *
 *  <ul>
 *  <li> 파일 IO 성능 측정을 위한 java.io.FileInputStream과 java.io.FileOutputStream </li>
 *  <li> 소켓 IO 성능 측정을 위한 java.net.Socket </li>
 *  <li> java.lang.Throwable </li>
 *  <li> 스레드를 측정을 위한 java.lang.Thread(IBM VM은 별도 패치를 사용함)</li>
 *  <li> OutOfMemory 에러 감시를 위한 java.lang.OutOfMemoryError</li>
 *  <li> Collection 및 Map 구현 클래스(ArrayList, Vector, LinkedList, Hashtable, HashMap, TreeMap)</li>
 *  </ul>
 */
public class BootClassPointCut {
	/**
	 * Guards applyTraceConfig so its body runs once. It is set before any instrumentation, so a
	 * feature that fails is not retried by a later trigger.
	 */
	private static final AtomicBoolean started = new AtomicBoolean(false);

	//BootClassLoader 계측 활성화 되어야 하는 것 flag
	private static final AtomicBoolean fileTraced = new AtomicBoolean(false);
	/**
	 * Like fileTraced, each flag holds the state last requested for its feature. A turnOn call
	 * asking for the same state returns before touching any class, so repeated calls do no
	 * redefinition.
	 */
	private static final AtomicBoolean socketTraced = new AtomicBoolean(false);
	private static final AtomicBoolean collectionTraced = new AtomicBoolean(false);
	private static final AtomicBoolean oomTraced = new AtomicBoolean(false);
    private static final AtomicBoolean threadTraced = new AtomicBoolean(false);
    private static final AtomicBoolean throwableTraced = new AtomicBoolean(false);

	//예비 부트 클래스 계측 패치 클레스들 초기화
	private static final Patch oomPatch = BCIFactory.create(BCI_TYPE.OUT_OF_MEMORY);

    /**
     * Both thread patches are built up front. instrumentThread applies only one of them, chosen by
     * SystemProperty.IBM_VM.
     */
    private static final Patch threadPatch = BCIFactory.create(BCI_TYPE.PROFILE_THREAD);
    private static final Patch ibmThreadPatch = BCIFactory.create(BCI_TYPE.PROFILE_THREAD_FOR_IBM);


	/**
	 * mapPatch is used only for Map implementations and collectionPatch only for Collection
	 * implementations, as checked in instrumentMap and instrumentCollection.
	 */
	private static final Patch mapPatch = BCIFactory.create(BCI_TYPE.MAP);
	private static final Patch collectionPatch = BCIFactory.create(BCI_TYPE.COLLECTION);


	/**
	 * instrumentSocket applies each of the three socket patches to one Socket method, named there,
	 * and each points at a ProfileSocket method. The close patch passes null where the two stream
	 * patches pass a stream type descriptor.
	 */
	private static final ASMSocketStream inputSocketPatch = new ASMSocketStream("Ljava/io/InputStream;", ProfileSocket.class.getName(), "getInSocket");
	private static final ASMSocketStream outputSocketPatch = new ASMSocketStream("Ljava/io/OutputStream;", ProfileSocket.class.getName(), "getOutSocket");
	private static final ASMSocketStream socketClosePatch = new ASMSocketStream(null, ProfileSocket.class.getName(), "close");

	/**
	 * Unlike the other patches, the file open and close patches receive the Class as well as the
	 * bytes.
	 */
	private static final ASMFileOpen fileOpenPatch = new ASMFileOpen(ProfileFile.class.getName(), "openFile");
	private static final ASMFileClose fileClosePatch = new ASMFileClose(ProfileFile.class.getName(), "closeFile");
    private static final ASMThrowable throwablePatch = new ASMThrowable(ProfileException.class.getName(), "profile");

    /**
     * ConnectionPointCut calls this after it patches a connection class. Without redefinition
     * support nothing happens and started stays false, so a later call checks again.
     */
    public static void trigger() {
		//JavaAgent가 클래스 재정의를 지원하는 경우에만 계측함
		if (JavaAgent.isRedefineClassesSupported()) {
			applyTraceConfig();
		}
	}

	/**
	 * synchronized together with the started check means concurrent triggers run the body once.
	 * Each feature sits in its own try, so an error while redefining one class is logged and the
	 * later features still run. Thread instrumentation is not started here.
	 */
	private static synchronized void applyTraceConfig() {
		if (started.get()) {
			return;
		}
		//[BCI BootClassPointCut] : BCI 트리거를 한번만 기동 되도록 제어함.
		started.set(true);
		try {
            if (ConfigCache.getBoolean("trace_file")) {
				//파일 IO 성능 측정을 위한 java.io.FileInputStream과 java.io.FileOutputStream 계측 클래스
				turnOnFile(true);
			}
		} catch (Throwable e) {
            Logger.info("I001", e);
		}
		try {
            if (ConfigCache.getBoolean("trace_socket")) {
				//소켓 IO 성능 측정을 위한 java.net.Socket 계측 클래스
				turnOnSocket(true);
			}
		} catch (Throwable e) {
            Logger.info("I001", e);
		}
		try {
            if (ConfigCache.getBoolean("trace_throwable")) {
                //java.lang.Throwable 계측
                turnOnThrowable(true);
            }
		} catch (Throwable e) {
            Logger.info("I001", e);
		}
		try {
            if (ConfigCache.getBoolean("trace_oom")) {
                //OutOfMemory 에러 감시를 위한 java.lang.OutOfMemoryError 계측
                turnOnOutOfMemory(true);
            }
		} catch (Throwable e) {
            Logger.info("I001", e);
		}
		try {
            if (ConfigCache.getBoolean("trace_collection")) {
                //Collection 및 Map 계측
                turnOnCollection(true);
            }
		} catch (Throwable e) {
            Logger.info("I001", e);
		}
	}

	//부트클래스인 java.lang.OOM 측정 관련된 것들 on/off
	//이 기능은 설정값 trace_oom이 켜진 경우에만 트리거 되어야 하는 것임.
	private static synchronized void turnOnOutOfMemory(boolean isOn) throws Exception {

		// The finally block records the requested state in both the flag and the config even when
		// redefinition throws, and the exception still reaches the caller.
		if (oomTraced.get() == isOn) {
			return;
		}

		try{
			instrumentOutOfMemory(OutOfMemoryError.class, isOn);

		}finally{
			oomTraced.set(isOn);
			ConfigCache.put("trace_oom", isOn);
		}
	}

	private static synchronized void turnOnFile(boolean isOn) throws Exception {
		if (fileTraced.get() == isOn) {
			return;
		}
		try{
			// The two classes are redefined in order. If FileInputStream throws, FileOutputStream
			// is skipped, but the flag and trace_file are still updated.
			instrumentFile(FileInputStream.class, isOn);
			instrumentFile(FileOutputStream.class, isOn);
		}finally{
			fileTraced.set(isOn);
			ConfigCache.put("trace_file", isOn);
		}
	}

	private static synchronized void turnOnSocket(boolean isOn) throws Exception {
		if (socketTraced.get() == isOn) {
			return;
		}
		try{
			instrumentSocket(Socket.class, isOn);
		}finally{
			socketTraced.set(isOn);
			ConfigCache.put("trace_socket", isOn);
		}
	}

	/**
	 * Unlike its siblings, this method is public and logs its own exceptions instead of throwing.
	 * The six classes are handled in order, and an exception in any of them stops the remaining
	 * ones.
	 */
	public static synchronized void turnOnCollection(boolean isOn) {
		if (collectionTraced.get() == isOn) {
			return;
		}
		try {

			//boot class collection list
            instrumentCollection(ArrayList.class, isOn);
            instrumentCollection(Vector.class, isOn);
            instrumentCollection(LinkedList.class, isOn);

			//boot class collection map
            instrumentMap(Hashtable.class, isOn);
            instrumentMap(HashMap.class, isOn);
            instrumentMap(TreeMap.class, isOn);

		} catch (Exception e) {
            Logger.info("I001", e);
		} finally {
			collectionTraced.set(isOn);
			ConfigCache.put("trace_collection", isOn);
		}
	}

    /**
     * Thread instrumentation is reached only through this public method, not from
     * applyTraceConfig. Like turnOnThrowable, it also marks the config as modified.
     */
    public static synchronized void turnOnThread(boolean isOn) throws Exception {

        if (threadTraced.get() == isOn) {
            return;
        }

        try {

            instrumentThread(Thread.class, isOn);

        } finally {
            threadTraced.set(isOn);
            ConfigCache.put("trace_thread", isOn);
            ConfigCache.setModified(true);
        }
    }

    private static synchronized void turnOnThrowable(boolean isOn) throws Exception {

        if (throwableTraced.get() == isOn) {
            return;
        }
        try {
            instrumentThrowable(Throwable.class, isOn);
        } finally {
            throwableTraced.set(isOn);
            ConfigCache.put("trace_throwable", isOn);
            ConfigCache.setModified(true);
        }
    }

	@SuppressWarnings("rawtypes")
	private static void instrumentMap(Class clazz, boolean isOn) throws Exception {
		// A class that does not implement Map returns without any redefinition. With isOn false,
		// origin is passed as the new bytes, which restores the unpatched class.
		if (!Map.class.isAssignableFrom(clazz)) {
			return;
		}

		byte[] origin = ClassRedefineUtil.getClassBytes(clazz);
		// When no bytes can be obtained, the class is left as it is and no error is raised.
		if (origin == null) {
			return;
		}
		byte[] patched = origin;
		if (isOn) {
            logRedefine(clazz);
			patched = mapPatch.patch(origin);
		}
        applyRedefinition(clazz, origin, patched);
	}

	@SuppressWarnings("rawtypes")
	private static void instrumentCollection(Class clazz, boolean isOn) throws Exception {
		// Same guard as instrumentMap, but for Collection implementations.
		if (!Collection.class.isAssignableFrom(clazz)) {
			return;
		}

		byte[] origin = ClassRedefineUtil.getClassBytes(clazz);
		if (origin == null) {
			return;
		}
		byte[] patched = origin;
		if (isOn) {
            logRedefine(clazz);
			patched = collectionPatch.patch(origin);
		}
        applyRedefinition(clazz, origin, patched);
	}

	@SuppressWarnings("rawtypes")
	private static void instrumentSocket(Class clazz, boolean isOn) throws Exception {
		byte[] origin = ClassRedefineUtil.getClassBytes(clazz);
		if (origin == null) {
			return;
		}
		byte[] patched = origin;
		if (isOn) {

            logRedefine(clazz);

			// The patches are chained: the first reads origin and each output feeds the next. The
			// final bytes therefore carry the getInputStream, getOutputStream and close hooks
			// together.
			patched = inputSocketPatch.patch(origin, "getInputStream");
			patched = outputSocketPatch.patch(patched, "getOutputStream");
			patched = socketClosePatch.patch(patched, "close");
		}
        applyRedefinition(clazz, origin, patched);
	}

	@SuppressWarnings("rawtypes")
	private static void instrumentFile(Class clazz, boolean isOn) throws Exception {
		byte[] origin = ClassRedefineUtil.getClassBytes(clazz);
		if (origin == null) {
			return;
		}
		byte[] patched = origin;
		if (isOn) {
            logRedefine(clazz);
			// patched still equals origin here. The close patch then works on the output of the
			// open patch.
			patched = fileOpenPatch.patch(clazz, patched);
			patched = fileClosePatch.patch(clazz, patched);
		}
        applyRedefinition(clazz, origin, patched);
	}

    @SuppressWarnings("rawtypes")
    private static void instrumentThread(Class clazz, boolean isOn) throws Exception {
        byte[] origin = ClassRedefineUtil.getClassBytes(clazz);
        if (origin == null) {
            return;
        }
        byte[] patched = origin;

        if (isOn) {

            logRedefine(clazz);
            // Only one thread patch is applied, depending on whether the VM is IBM's.
            if (SystemProperty.IBM_VM) {
                patched = ibmThreadPatch.patch(origin);
            } else {
                patched = threadPatch.patch(origin);
            }
        }
        applyRedefinition(clazz, origin, patched);
    }

	@SuppressWarnings("rawtypes")
	private static void instrumentOutOfMemory(Class clazz, boolean isOn) throws Exception {
		byte[] origin = ClassRedefineUtil.getClassBytes(clazz);
		if (origin == null) {
			return;
		}
		byte[] patched = origin;
		if (isOn) {
            logRedefine(clazz);
			patched = oomPatch.patch(origin);
		}
        applyRedefinition(clazz, origin, patched);
	}

	@SuppressWarnings("rawtypes")
	private static void instrumentThrowable(Class clazz, boolean isOn) throws Exception {
		byte[] origin = ClassRedefineUtil.getClassBytes(clazz);
		if (origin == null) {
			return;
		}
		byte[] patched = origin;
		if (isOn) {

            logRedefine(clazz);
			patched = throwablePatch.patch(origin);
		}
        applyRedefinition(clazz, origin, patched);
	}

    /**
     * Writes two log entries per redefined class, and only when the class is being turned on.
     */
    private static void logRedefine(Class<?> clazz) {
        Logger.info("I002", "RT Class redefine " + clazz.getName());
        Logger.info("I001", "[BCI BootClassPointCut] " + clazz.getName(), (byte) 1);
    }

	/**
	 * The dump receives both versions. When a feature is turned off, both arrays are the same
	 * origin bytes.
	 */
	private static void applyRedefinition(Class<?> clazz, byte[] origin, byte[] instrumented) {
		ClassRedefineUtil.redefineClass(clazz, instrumented);
		ClassDumpUtil.dump(clazz.getName(), origin, instrumented);
	}

}
