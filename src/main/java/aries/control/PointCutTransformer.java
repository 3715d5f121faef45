/*
 * Serves as the single class-file transformer that ModuleMain installs. transform places the class
 * loader in Hooking.CONTEXT, rejects classes that must not be touched, optionally runs a cheap
 * target check, then parses the bytes into a ClassWrapper. applyPointCuts passes that wrapper
 * through every registered point cut and returns regenerated bytes only when at least one reports
 * a change; otherwise, or on any error, it returns null. ModuleMain fills the registry through
 * getPointCuts. When verbose_class is on, each class processed by applyPointCuts is logged with
 * its size, point cut count and elapsed time.
 */
package aries.control;

import aries.base.Hooking;
import aries.base.IRealTransformer;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.rule.ClassRedefineUtil;
import aries.control.rule.PointCutRegistry;
import aries.control.bci.PointCutTargetJudgement;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.util.ClassDumpUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * This class works as the control module's class file transformer.
 *
 */
public class PointCutTransformer implements IRealTransformer {

	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static PointCutTransformer instance;

	private final PointCutRegistry pointCuts;

	// This is kept for performance reason.
	private final boolean useFastPointCut = ConfigCache.getBoolean("_use_fast_pointcut_for_performance");

	/**
	 * Consulted only when useFastPointCut is on, as a check before any parsing.
	 */
	private final PointCutTargetJudgement targetJudgement;

	private PointCutTransformer() {
		this.pointCuts = new PointCutRegistry();
		this.targetJudgement = new PointCutTargetJudgement();
	}

	public static synchronized PointCutTransformer getInstance() {
		if (instance == null) {
			instance = new PointCutTransformer();
		}
		return instance;
	}

	/**
	 * This is the start point of byte code instrumentation
	 * 
	 */
	public byte[] transform(ClassLoader classLoader, String className,
			Class clazz, byte[] classFileBuffer) {
		try {
			// Set first and removed in finally, so every return path, including early skips,
			// clears the thread-local.
			Hooking.CONTEXT.set(classLoader);

			if (shouldSkip(classLoader, className, classFileBuffer)) {
				return null;
			}

			// This is a performance enhancement, if using fast point cut
			if (useFastPointCut && //
					!targetJudgement.judgeBy(className, classLoader, clazz)) {
				return null;
			}

			// A startTime of 0 tells logLoad not to log, which is the case when verbose_class is
			// off.
			long startTime = 0;
			if (ConfigCache.getBoolean("verbose_class")) {
				startTime = System.currentTimeMillis();
			}

			// Wrap byte code for point cut
			ClassWrapper wrapper = ASMUtil.parse(classFileBuffer);

			// Interfaces are only processed when they pass the filter of the
			// rmi-add-abstract-set-guid-method point cut.
			if (wrapper.isInterface() && !matchesFilter(wrapper)) {
				return null;
			}

			return applyPointCuts(classLoader, className, clazz, classFileBuffer,
					wrapper, startTime);
		} finally {
			Hooking.CONTEXT.remove();
		}
	}

	private byte[] applyPointCuts(ClassLoader classLoader, String className,
			Class clazz, byte[] classFileBuffer, ClassWrapper wrapper, long startTime) {

		int pointCutCount = 0;
		try {
			boolean isPointCutted = false;
			// Every point cut gets the same wrapper, so later ones see earlier changes. All are
			// tried even after one succeeds, and pointCutCount counts each that returned true.
			for (int i = 0; i < pointCuts.size(); i++) {
				IPointCut pointCut = pointCuts.getPointCut(i);
				if (pointCut.perform(classLoader, clazz, classFileBuffer, wrapper)) {
					isPointCutted = true;
					pointCutCount++;
				}
			}

			if (!isPointCutted) {
				// No point cut modified the class.
				return null;
			}

			// Bytes are regenerated only if some point cut reported a change; both the original
			// and the result go to ClassDumpUtil.
			byte[] transformedBuffer = ASMUtil.toBytes(wrapper);

			ClassDumpUtil.dump(wrapper.getClassName(), classFileBuffer,
					transformedBuffer);
			return transformedBuffer;

		} catch (VerifyError e) {
			Logger.debug("I001", e);
			return null;
		} catch (Throwable e) {
			Logger.info("D002", wrapper.getClassName());
			Logger.debug("I001", e);
			return null;
		} finally {
			// Runs in finally, so the line is logged even after a throw, with pointCutCount
			// holding the matches counted up to that point.
			logLoad(classLoader, className, classFileBuffer.length, pointCutCount,
					startTime);
		}
	}

	/**
	 * @param classFileBuffer
	 *            may be null
	 */
	private boolean shouldSkip(ClassLoader classLoader, String className,
			byte[] classFileBuffer) {
		// The null test comes before the length check. Names under aries/ are skipped, and so are
		// names starting with $, except $Proxy ones: $Proxy12 passes, $Foo is skipped. An empty
		// registry skips every class.
		return classFileBuffer == null || //
				ClassRedefineUtil.isOversized(classFileBuffer.length) || //
				className == null || //
				className.startsWith("aries/") || //
				ClassRedefineUtil.isIgnoredClass(className, true) || //
				ClassRedefineUtil.isAriesLoader(classLoader) || //
				(className.startsWith("$") && !className.startsWith("$Proxy")) || //
				pointCuts.isEmpty();
	}

	private void logLoad(ClassLoader classLoader, String className, int length,
			int pointCutCount, long startTime) {

		// verbose_class is read again here, so switching it off during a transform also suppresses
		// the line.
		if (startTime == 0 || //
				!ConfigCache.getBoolean("verbose_class")) {
			return;
		}

		long endTime = System.currentTimeMillis();

		StringBuilder log = new StringBuilder();
		log.append("LOAD:[");
		// A null loader is reported as the bootstrap loader; for any other loader the output reads
		// like LOAD:[1b6d3586] [its class name] com/x/Foo 2048 bytes 2 hk 5 ms.
		if (classLoader == null) {
			log.append("BootstrapClassLoader");
			log.append("] ");
		} else {
			log.append(Integer.toHexString(classLoader.hashCode()));
			log.append("] [");
			log.append(classLoader.getClass().getName());
			log.append("] ");
		}
		log.append(className);
		log.append(" ");
		log.append(length);
		log.append(" bytes ");
		log.append(pointCutCount);
		log.append(" hk ");
		log.append(endTime - startTime);
		log.append(" ms");

		Logger.info("I001", log.toString());
	}

	private boolean matchesFilter(ClassWrapper wrapper) {
		// The filter of point cut 96 decides for every interface.
		IPointCut pointCut = pointCuts.findPointCut(96);
		PointCutFilter filter = pointCut.filter();
		return filter.isA(wrapper);
	}

	public PointCutRegistry getPointCuts() {
		return this.pointCuts;
	}

}
