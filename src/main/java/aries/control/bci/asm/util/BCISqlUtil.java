/*
 * Instruments JDBC driver classes by walking every method of a ClassWrapper, skipping methods that
 * MethodFilter2 rejects by size, and applying Patch objects chosen by method name and descriptor.
 * Each hook may first add an Object field to the class (the result-set, leak or parameter field),
 * and the patches built with that field name use it. The result-set, statement and close patches
 * are static and reused for every class. The prepared-statement patches are built on each call
 * because they carry the connection arguments. Each successful patch is logged through
 * logPatchResult.
 */
package aries.control.bci.asm.util;

import aries.base.log.Logger;
import aries.base.profile.ProfileSQL;
import aries.control.rule.MethodFilter2;
import aries.control.bci.ASMAddField;
import aries.control.bci.ASMJdbcResultSetNext;
import aries.control.bci.ASMSqlClearParameters;
import aries.control.bci.ASMSqlPreparedStatementExec;
import aries.control.bci.ASMSqlPreparedStatementOpen;
import aries.control.bci.ASMSqlPreparedStatementSet;
import aries.control.bci.ASMSqlStatementExec;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.pointcut.AbstractProfileSqlPointCut;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

import java.util.List;

public class BCISqlUtil {

  /**
   * Shared Patch instances, created once during class initialization and reused for every hooked
   * class.
   */
  private static Patch rsOpenPatch = BCIFactory.create(BCI_TYPE.SQL_RS_OPEN);
  private static Patch rsClosePatch = BCIFactory.create(BCI_TYPE.SQL_RS_CLOSE);
  /**
   * Takes the same field name that hookResultSet adds, so the two strings must stay identical.
   */
  private static Patch rsNextPatch = new ASMJdbcResultSetNext(ProfileSQL.class.getName(), "rsNext", "_j5_jf_rs_");
  private static Patch stmtOpenPatch = BCIFactory.create(BCI_TYPE.SQL_STMT_OPEN);
  private static Patch stmtClosePatch = BCIFactory.create(BCI_TYPE.SQL_STMT_CLOSE);
  private static Patch stmtExecPatch = new ASMSqlStatementExec("stmt", ProfileSQL.class.getName(), "start", "end");


  /**
   * Adds the result-set field, then tries close()V first; the constructor patch runs only when
   * that close patch succeeded, so a result set is not tracked as opened without a close hook.
   * next()Z is patched either way, and the method returns true even when nothing was patched.
   */
  public static boolean hookResultSet(ClassWrapper cw) {
    ASMAddField af = new ASMAddField();
    af.addField(cw, "_j5_jf_rs_", Type.getType(Object.class));
    boolean patched = false;
    for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
      if (MethodFilter2.isMethodSizeOk(cw, mw) == false) {
        continue;
      }
      if ("close".equals(mw.method.name) && "()V".equals(mw.method.desc)) {
        if (patched = rsClosePatch.patch(cw, mw)) {
          logPatchResult("[BCI SqlPointCut] JDBC ResultSet = ", cw, mw);
        }
        // Only the first close()V that passes the size filter is tried; the loop stops there
        // whether or not the patch succeeded.
        break;
      }
    }
    // A second pass is needed because the value of patched is known only after the first loop
    // ends.
    for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
      if (MethodFilter2.isMethodSizeOk(cw, mw) == false) {
        continue;
      }
      // When close was not patched, constructors fall through to the next() check, which they
      // never match, so they stay unpatched.
      if (patched && "<init>".equals(mw.method.name)) {
        if (rsOpenPatch.patch(cw, mw)) {
          logPatchResult("[BCI SqlPointCut] JDBC ResultSet = ", cw, mw);
        }
        continue;
      }
      if ("next".equals(mw.method.name) && "()Z".equals(mw.method.desc)) {
        if (rsNextPatch.patch(cw, mw)) {
          logPatchResult("[BCI SqlPointCut] JDBC ResultSet = ", cw, mw);
        }
      }
    }
    return true;
  }

  /**
   * Unlike the other hooks, this returns whether at least one patch succeeded, so the caller can
   * tell an untouched class from a patched one.
   */
  public static boolean hookStatement(ClassWrapper cw) {
    ASMAddField af = new ASMAddField();
    af.addField(cw, "_j5_jf_leak_", Type.getType(Object.class));
    boolean patched = false;
    for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
      if (MethodFilter2.isMethodSizeOk(cw, mw) == false) {
        continue;
      }
      if ("<init>".equals(mw.method.name)) {
        if (stmtOpenPatch.patch(cw, mw)) {
          patched = true;
          logPatchResult("[BCI SqlPointCut] JDBC Statement = ", cw, mw);
        }
      }
      if ("close".equals(mw.method.name) && "()V".equals(mw.method.desc)) {
        if (stmtClosePatch.patch(cw, mw)) {
          patched = true;
          logPatchResult("[BCI SqlPointCut] JDBC Statement = ", cw, mw);
        }
      } else if (AbstractProfileSqlPointCut.exec.contains(mw.method.name)) {
        String s = ASMUtil.getSignature(mw.method);
        if (s.startsWith("(Ljava/lang/String;)") && stmtExecPatch.patch(mw)) {
          patched = true;
          logPatchResult("[BCI SqlPointCut] JDBC Statement = ", cw, mw);
        }
      }
    }
    return patched;
  }

  /**
   * Overload that always uses the connection field and never consults the Oracle setter list.
   */
  public static boolean hookPreparedStatement(ClassWrapper cw, String connClass, String connMethod, boolean patchBci) {
    return hookPreparedStatement(cw, connClass, connMethod, patchBci, false, true);
  }

  /**
   * Overload with no connection class or method, passing null for both to the open patch.
   */
  public static boolean hookPreparedStatement(ClassWrapper cw, boolean patchConn, boolean patchBci) {
    return hookPreparedStatement(cw, null, null, patchBci, false, patchConn);
  }

  /**
   * Checks each method in order (constructor, close when patchBci is set, parameter setters,
   * execute methods, clearParameters), and the first matching branch wins. All four patches share
   * the _j5_jf_param_ field name, but the field is added only when patchConn is true. Always
   * returns true.
   */
  public static boolean hookPreparedStatement(ClassWrapper cw, String connClass, String connMethod, boolean patchBci,
    boolean oraclePatchSetter, boolean patchConn) {
    if (patchConn) {
      ASMAddField af = new ASMAddField();
      af.addField(cw, "_j5_jf_param_", Type.getType(Object.class));
    }
    String clazz = ProfileSQL.class.getName();
    ASMSqlPreparedStatementOpen opn = new ASMSqlPreparedStatementOpen(clazz, "prepare", patchConn, "_j5_jf_param_", connClass, connMethod);
    ASMSqlPreparedStatementExec exe = new ASMSqlPreparedStatementExec("pstmt", clazz, "start", "end", patchConn, "_j5_jf_param_");
    ASMSqlClearParameters crv = new ASMSqlClearParameters(clazz, "clear", patchConn, "_j5_jf_param_");
    ASMSqlPreparedStatementSet stv = new ASMSqlPreparedStatementSet(clazz, patchConn, "_j5_jf_param_");

    for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
      if (MethodFilter2.isMethodSizeOk(cw, mw) == false) {
        continue;
      }
      if ("<init>".equals(mw.method.name)) {
        if (opn.patch(cw, mw)) {
          logPatchResult("[BCI SqlPointCut] JDBC PreparedStatement Open = ", cw, mw);
        }
      } else if (patchBci == true && "close".equals(mw.method.name) && "()V".equals(mw.method.desc)) {
        if (stmtClosePatch.patch(cw, mw)) {
          logPatchResult("[BCI SqlPointCut] JDBC Statement close = ", cw, mw);
        }
      } else if (patchSetParameter(stv, cw, mw, oraclePatchSetter, "[BCI SqlPointCut] JDBC PreparedStatement Set = ")) {
        continue;
      } else if (AbstractProfileSqlPointCut.exec.contains(mw.method.name)) {
        String s = ASMUtil.getSignature(mw.method);
        // A no-argument execute gets the prepared-statement patch, while an execute taking only a
        // String is patched like a plain Statement.
        if (s.startsWith("()")) {
          if (exe.patch(cw, mw)) {
            logPatchResult("[BCI SqlPointCut] JDBC PreparedStatement Execute = ", cw, mw);
          }
        } else if (s.startsWith("(Ljava/lang/String;)")) {
          if (stmtExecPatch.patch(mw)) {
            logPatchResult("[BCI SqlPointCut] JDBC Statement = ", cw, mw);
          }
        }
      } else if ("clearParameters".equals(mw.method.name) && "()V".equals(mw.method.desc)) {
        if (crv.patch(cw, mw)) {
          logPatchResult("[BCI SqlPointCut] JDBC PreparedStatement = ", cw, mw);
        }
      }
    }
    return true;
  }


  /**
   * Overload with the Oracle setter list disabled.
   */
  public static boolean hookCallableStatement(ClassWrapper cw, boolean patchConn, boolean patchBci) {
    return hookCallableStatement(cw, patchConn, patchBci, false);
  }

  /**
   * Patches only close (when patchBci is set) and parameter setters, leaving constructors and
   * execute methods untouched. Always returns true.
   */
  public static boolean hookCallableStatement(ClassWrapper cw, boolean patchConn, boolean patchBci, boolean oraclePatchSetter) {
    String clazz = ProfileSQL.class.getName();
    ASMSqlPreparedStatementSet stv = new ASMSqlPreparedStatementSet(clazz, patchConn, "_j5_jf_param_");
    for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
      if (MethodFilter2.isMethodSizeOk(cw, mw) == false) {
        continue;
      }
      if (patchBci && "close".equals(mw.method.name) && "()V".equals(mw.method.desc)) {
        if (callableClosePatch.patch(cw, mw)) {
          logPatchResult("[BCI SqlPointCut] JDBC CallableStatement = ", cw, mw);
        }
      } else {
        patchSetParameter(stv, cw, mw, oraclePatchSetter, "[BCI SqlPointCut] JDBC CallableStatement = ");
      }
    }
    return true;
  }


  /**
   * Names are matched with the descriptor appended, as given by getNameWithDescription. A method
   * in the standard setter list returns true whether or not its patch succeeded, so the caller
   * stops checking it. A method found only in the Oracle list returns true only when its patch
   * succeeds; otherwise false is returned and the caller moves on to its later branches.
   */
  private static boolean patchSetParameter(Patch stv, ClassWrapper cw, MethodWrapper mw, boolean oraclePatchSetter, String prepared) {
    String name = mw.getNameWithDescription();
    boolean patch = AbstractProfileSqlPointCut.setParameterApi.contains(name);
    if (patch == false && oraclePatchSetter) {
      if (AbstractProfileSqlPointCut.setParameterApiForOracle.contains(name)) {
        if (stv.patch(cw, mw)) {
          logPatchResult(prepared, cw, mw);
          return true;
        }
      }
    }
    if (patch == true) {
      if (stv.patch(cw, mw)) {
        logPatchResult(prepared, cw, mw);
      }
      return true;
    }
    return false;
  }


  /**
   * Declared after the methods that use it, but static fields are initialized when the class
   * initializes, before any of these static methods can run.
   */
  private static Patch callableClosePatch = BCIFactory.create(BCI_TYPE.SQL_STMT_CLOSE);

  /**
   * Logs at info level as prefix, then class name, then a dot, then the method name with its
   * descriptor.
   */
  private static void logPatchResult(String prefix, ClassWrapper cw, MethodWrapper mw) {
    Logger.info("I001", prefix + cw.getClassName() + "." + mw.getNameWithDescription(), (byte) 1);
  }

}
