/*
 * Records errors against a transaction. The message text is registered with AgentText under its
 * hash, the transaction's error type is set, and then either a short error record is sent or a
 * PiError is added to the transaction's profile. Overloads without an ActiveObject use the current
 * thread's one from ActiveObjectMeter. The raiseEventOrProfileWhenOccur family chooses between an
 * error profile item and a plain message profile item.
 */
package aries.runtime.tracer;

import aries.base.InternalResourceMonitor;
import aries.base.log.Logger;
import aries.lang.profile.PiError;
import aries.runtime.ShortRecordSender;
import aries.util.HashUtil;

public class ActiveObjectErrorRaiser {
    public static void raise(ActiveObject tx, short err, Throwable t, String msg, boolean overwrite) {
        // The throwable's text is used only when no message is given; if both are null nothing is
        // raised at all.
        if (t != null && msg == null) {
            msg = t.toString();
        }
        if (msg != null) {
            raise(tx, err, msg, overwrite);
        }
    }

    public static void raise(short err, String msg, boolean overwrite) {
        raise(ActiveObjectMeter.getInstance().get(), err, msg, overwrite);
    }

    public static void raise(ActiveObject tx, short err, String msg, boolean overwrite) {
        // A null transaction does nothing, which covers threads that have no open transaction.
        if (tx == null) {
            return;
        }

        int id = 0;
        // A null message gives id 0 and registers no text, but the record is still sent below.
        if (msg != null) {
            id = HashUtil.hash(msg);
            AgentText.addError(id, msg);
        }

        // The first error wins unless overwrite is set.
        if (overwrite || tx.errorTypeOrZero == 0) {
            tx.errorTypeOrZero = (short) err;
        }

        checkResourceErrorType(err);
        ShortRecordSender.sendRecord(err, id, tx.txid, tx.serviceHash);
    }

    /**
     * Only code 1003 is passed on to InternalResourceMonitor.
     */
    private static void checkResourceErrorType(short err) {
        if (1003 == err) {
            InternalResourceMonitor.getInstance().setErrorType(err);
        }
    }

    /**
     * Unlike raise, this sends no short record. It adds a PiError timed from the transaction start
     * and never overwrites an error type that is already set.
     */
    public static void addProfileError(ActiveObject tx, String msg, short err) {
        if (tx == null) {
            return;
        }

        int id = 0;
        if (msg == null) {
            id = 0;
        } else {
            id = HashUtil.hash(msg);
        }
        // An id of 0 is never registered, so a message that hashes to 0 also sends no text.
        if (id != 0) {
            AgentText.addError(id, msg);
        }

        if (tx.errorTypeOrZero == 0) {
            tx.errorTypeOrZero = (short) err;
        }

        tx.addProfile(new PiError(ProfileUtil.calculateStartTime(tx.startTime), ProfileUtil.calculateProfileMethodCpuTime(tx.startCpu), err, id));
    }

    /**
     * this method using raiseEventOrProfileWhenOccur method
     * 
     * @see raiseEventOrProfileWhenOccur
     */
    public static void raiseEventOrProfileWhenOccurThrowable(ActiveObject ao, Throwable t, String str, boolean option) {
        // Uses 1012 as the error code.
        raiseEventOrProfileWhenOccurThrowable(ao, t, (short) 1012, str, option);
    }

    /**
     * this method using raiseEventOrProfileWhenOccur method
     * 
     * @see raiseEventOrProfileWhenOccur
     */
    public static void raiseEventOrProfileWhenOccurThrowable(ActiveObject ao, Throwable t, short err, String str, boolean option) {
        if (t == null) {
            return;
        }

        if (str == null) {
            str = t.toString();
        }

        raiseEventOrProfileWhenOccur(ao, err, str, option);
    }

    /**
     * this method using raiseEventOrProfileWhenOccur method
     * 
     * @see raiseEventOrProfileWhenOccur
     * @param err
     * @param message
     * @param option
     */
    public static void raiseEventOrProfileWhenOccur(short err, String message, boolean option) {
        raiseEventOrProfileWhenOccur(ActiveObjectMeter.getInstance().get(), err, message, option);
    }

    /**
     * adds a profile error when option is set, otherwise a profile message
     * 
     * @param err1
     * @param err2
     * @param option
     */
    public static void raiseEventOrProfileWhenOccur(ActiveObject ao, short err1, String err2, boolean option) {
        // When option is false, err1 is ignored and err2 is added as a plain message profile item.
        if (option) {
            addProfileError(ao, err2, err1);
        } else {
            ProfileUtil.addProfile(ao, err2);
        }
    }

    public static void whenOccurThrowable(Throwable t) {
        whenOccurThrowable(null, t);
    }

    /**
     * Logs the toString at info level and the full throwable at debug level; cause may be null.
     */
    public static void whenOccurThrowable(String cause, Throwable t) {
        if (t != null) {
            Logger.info(cause, t.toString());
            Logger.debug(cause, t);
        }
    }
}
