/*
 * Creates Stopper instances. When an active object carries a finish notifier, it calls request on
 * it; a null object or notifier is ignored.
 */
package aries.runtime.tracer.http;

import aries.nio.Stopper;
import aries.runtime.tracer.ActiveObject;

public class TransactionFinisher {

    public static Stopper createStopper() {
        return new Stopper();
    }

    public static void notifyFinished(ActiveObject activeObject) {
        if (activeObject == null || activeObject.transactionFinishNotifier == null) {
            return;
        }
        activeObject.transactionFinishNotifier.request();
    }

}
