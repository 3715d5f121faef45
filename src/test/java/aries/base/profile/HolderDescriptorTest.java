/*
 * Uses reflection to check that every static method called by injected bytecode exists with the
 * exact descriptor the emitters write. One test walks the BCI_TYPE table and checks each holder's
 * start and end methods, plus the flag field used for out-of-memory. The other reads descriptor
 * constants out of the emitter classes and checks each holder method that should accept them. An
 * emitter class that is not in the build gives a null descriptor, and that check is skipped.
 */
package aries.base.profile;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import aries.base.PlatformObjectCounter;
import aries.control.bci.BCI_TYPE;
import aries.org.objectweb.asm.Type;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;

/**
 * Injected code calls the holders with INVOKESTATIC and the descriptors the emitters write;
 * a holder that lacks one gives NoSuchMethodError inside the application.
 */
public class HolderDescriptorTest {

	/**
	 * A null descriptor returns without any check. Otherwise the first method with the same name
	 * and descriptor must be static; if there is no such method, the test fails.
	 */
	private static void assertStatic(String owner, String name, String desc) throws Exception {
		if (desc == null) {
			return;
		}
		// getMethods lists only public methods, including inherited ones, so a holder method that
		// is not public counts as missing.
		for (Method m : Class.forName(owner).getMethods()) {
			// ASM builds the descriptor from the reflected signature. For example, void
			// end(Object, Throwable) gives "(Ljava/lang/Object;Ljava/lang/Throwable;)V".
			if (m.getName().equals(name) && Type.getMethodDescriptor(m).equals(desc)) {
				assertTrue(owner + "." + name + desc + " is not static", Modifier.isStatic(m.getModifiers()));
				return;
			}
		}
		fail("missing " + owner + "." + name + desc);
	}

	/** the emitter's descriptor constant; null when the emitter is not in the build (left out) */
	private static String constant(String emitter, String field) throws Exception {
		Class<?> c;
		try {
			c = Class.forName(emitter);
		} catch (ClassNotFoundException e) {
			return null;
		}
		// getDeclaredField and setAccessible let private constants be read. Passing null to get
		// requires the field to be static.
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		return (String) f.get(null);
	}

	@Test
	public void bciTypeTableMatchesHolders() throws Exception {
		for (BCI_TYPE t : BCI_TYPE.values()) {
			// Entries with no class name have no holder to check.
			if (t.getClassName() == null) {
				continue;
			}
			// Each hook is checked only when both its method name and its signature are set.
			if (t.getInsertStart() != null && t.getInsertStartSignature() != null) {
				assertStatic(t.getClassName(), t.getInsertStart(), t.getInsertStartSignature());
			}
			if (t.getInsertEnd() != null && t.getInsertEndSignature() != null) {
				assertStatic(t.getClassName(), t.getInsertEnd(), t.getInsertEndSignature());
			}
		}
		// The out-of-memory entry points at a field instead of a method. getField finds only
		// public fields, and the field must be a static boolean.
		Field oom = PlatformObjectCounter.class.getField(BCI_TYPE.OUT_OF_MEMORY.getInsertFieldName());
		assertTrue(Modifier.isStatic(oom.getModifiers()) && oom.getType() == boolean.class);
	}

	@Test
	public void emitterConstantsMatchHolders() throws Exception {
		String b = "aries.control.bci.";
		String method = ProfileMethod.class.getName();
		String sampling = ProfileMethodSampling.class.getName();
		// ProfileMethod and ProfileMethodSampling must both accept all three descriptors, so the
		// method emitter can call either one.
		for (String owner : new String[] { method, sampling }) {
			assertStatic(owner, "start", constant(b + "ASMMethodProfile", "enterDescriptor"));
			assertStatic(owner, "end", constant(b + "ASMMethodProfile", "exitDescriptor"));
			// end is looked up with both the exit and the exception descriptor, so each needs a
			// matching method, which may be one shared method if the two descriptors are equal.
			assertStatic(owner, "end", constant(b + "ASMMethodProfile", "exceptionDescriptor"));
		}
		String sql = ProfileSQL.class.getName();
		assertStatic(sql, "start", constant(b + "ASMSqlPreparedStatementExec", "execCallDescriptor"));
		assertStatic(sql, "end", constant(b + "ASMSqlPreparedStatementExec", "throwableDescriptor"));
		assertStatic(sql, "rsOpen", constant(b + "ASMJdbcObjectOpen", "hookDescriptor"));
		// rsOpen and stmtOpen are both checked against the same hook descriptor, so they must have
		// identical signatures.
		assertStatic(sql, "stmtOpen", constant(b + "ASMJdbcObjectOpen", "hookDescriptor"));
		assertStatic(sql, "rsClose", constant(b + "ASMJdbcObjectClose", "hookDescriptor"));
		assertStatic(sql, "stmtClose", constant(b + "ASMJdbcObjectClose", "hookDescriptor"));
		assertStatic(sql, "rsNext", constant(b + "ASMJdbcResultSetNext", "hookDescriptor"));
		assertStatic(sql, "prepare", constant(b + "ASMSqlPreparedStatementOpen", "openHookDescriptor"));
		assertStatic(sql, "prepare", constant(b + "ASMSqlPreparedStatementOpen", "openHookArgDescriptor"));
		assertStatic(sql, "clear", constant(b + "ASMSqlClearParameters", "callbackDescriptor"));

		String mongo = ProfileMongoDB.class.getName();
		assertStatic(mongo, "start", constant(b + "ASMMongoDBCollection", "enterDescriptor"));
		assertStatic(mongo, "end", constant(b + "ASMMongoDBCollection", "exitDescriptor"));
		assertStatic(mongo, "end", constant(b + "ASMMongoDBCollection", "exceptionDescriptor"));

		String svc = b + "ASMAbstractServiceProfile";
		String service = ProfileService.class.getName();
		assertStatic(service, "start", constant(svc, "DESC_OBJ_INT_STR_OBJ_OBJ"));
		assertStatic(service, "start", constant(svc, "DESC_OBJ_INT_STR_INT_STR_PARAM"));
		assertStatic(service, "end", constant(svc, "DESC_VOID_OBJ_THROWABLE"));
		assertStatic(service, "end", constant(svc, "DESC_VOID_OBJ_OBJ_THROWABLE"));
		assertStatic(service, "reject", constant(svc, "DESC_BOOL_OBJ"));
		assertStatic(service, "rboolean", constant(svc, "DESC_BOOL_OBJ"));
		assertStatic(service, "rint", constant(svc, "DESC_INT_OBJ"));
		// rObject is checked against a literal descriptor because it has no emitter constant.
		assertStatic(service, "rObject", "(Ljava/lang/Object;)Ljava/lang/Object;");
		String custom = ProfileCustomMethod.class.getName();
		assertStatic(custom, "start", constant(svc, "DESC_OBJ_INT_STR_INT_STR_PARAM"));
		assertStatic(custom, "end", constant(svc, "DESC_VOID_OBJ_OBJ_THROWABLE"));

		assertStatic(ProfileOSB.class.getName(), "start", constant(b + "ASMOracleESB", "signature"));
		assertStatic(ProfileOSB.class.getName(), "end", constant(b + "ASMOracleESB", "signature"));
		// These holders are named by string, so Class.forName looks them up at run time.
		// assertStatic does not catch ClassNotFoundException, so a missing class makes the test
		// fail.
		assertStatic("aries.base.WrapperFactory", "open", constant(b + "ASMGetConnection", "startSignature"));
		assertStatic("aries.base.WrapperFactory", "wrap", constant(b + "ASMGetConnection", "endSignature"));
		assertStatic("aries.base.jdk.ProfileContext", "wrap", constant(b + "async.ASMContext", "hookDescriptor"));
		assertStatic(ProfileFile.class.getName(), "openFile", constant(b + "async.ASMFileOpen", "hookDescriptor"));
		assertStatic(ProfileFile.class.getName(), "closeFile", constant(b + "async.ASMFileClose", "hookDescriptor"));
		// Two emitters call profile, so a method must match the async throwable hook's descriptor
		// and another, or the same one, must match ASMException's.
		assertStatic(ProfileException.class.getName(), "profile", constant(b + "async.ASMThrowable", "THROWABLE_HOOK_DESC"));
		assertStatic(ProfileException.class.getName(), "profile", constant(b + "ASMException", "throwableDescriptor"));
	}
}
