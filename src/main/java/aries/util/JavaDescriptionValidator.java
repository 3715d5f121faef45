/*
 * Runs the four validators in a fixed order on one description and stops at the first one that
 * returns false or throws a RuntimeException. In that case it logs a warning naming the
 * description and the validator's class, then returns false. It returns true only when every
 * validator passes.
 */
package aries.util;

import aries.logger.CommonLogger;

public class JavaDescriptionValidator {
    private static final DescriptionValidator[] validators = new DescriptionValidator[] {
        JavaClassValidator.INSTANCE,
        JavaMethodValidator.INSTANCE,
        JavaMethodParameterValidator.INSTANCE,
        JavaMethodReturnValidator.INSTANCE
    };

    public static boolean validate(String desc) {
        for (DescriptionValidator validator : validators) {
            try {
                if (!validator.validate(desc)) {
                    CommonLogger.warn("bad descriptor (source=" + desc + ", validator=" + validator.getClass().getName() + ")");
                    return false;
                }
            } catch (RuntimeException e) {
                CommonLogger.warn(e.toString() + " (source=" + desc + ", validator=" + validator.getClass().getName() + ")");
                return false;
            }
        }
        return true;
    }
}
