/*
 * Holds a single, process-wide choice of try-catch wrapper for bytecode patching. It starts as the
 * inlining form, and setMethod switches between the jsr/ret and inlining forms.
 */
package aries.control.bci.pointcut;

import aries.control.bci.asm.util.InliningTryCatchWrapper;
import aries.control.bci.asm.util.JsrRetTryCatchWrapper;
import aries.control.bci.asm.util.TryCatchWrapper;

public class TryCatchWrapperSelector
{
  private static TryCatchWrapper currentWrapper = new InliningTryCatchWrapper();

  public static synchronized void setMethod(boolean withJsrRet)
  {
    // Each call builds a new wrapper instance instead of reusing the old one.
    if (withJsrRet) {
      currentWrapper = new JsrRetTryCatchWrapper();
    }
    else
      currentWrapper = new InliningTryCatchWrapper();
  }

  public static TryCatchWrapper getInstance()
  {
    return currentWrapper;
  }
}
