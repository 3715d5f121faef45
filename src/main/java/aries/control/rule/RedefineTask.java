/*
 * Redefines a list of ClassDefinitions through JavaAgent in batches of ten, pausing 100 ms after
 * each full batch. Each batch first tries one group call, and falls back to redefining its
 * definitions one by one, logging each class that fails. The task returns false on interruption or
 * on any Throwable, which is reported and logged.
 */
package aries.control.rule;

import aries.base.JavaAgent;
import aries.base.log.Logger;
import aries.runtime.tracer.ErrorReporter;

import java.lang.instrument.ClassDefinition;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class RedefineTask implements Callable {

	private List pendingDefinitions;

	RedefineTask(List pendingDefinitions) {
		super();
		this.pendingDefinitions = pendingDefinitions;
	}

	public Boolean call() {
		try {
			if (pendingDefinitions == null || pendingDefinitions.size() == 0) {
				return true;
			}

			int UNIT_OF_REDEFINE = 10;

			int size = pendingDefinitions.size();
			// With 25 definitions, division is 2 and time is 5, so [0,10) and [10,20) are each
			// followed by a pause, and [20,25) runs last with no pause.
			int division = size / UNIT_OF_REDEFINE;
			int time = size % UNIT_OF_REDEFINE;

			for (int i = 0; i < division; i++) {
				int start = i * UNIT_OF_REDEFINE; // inclusive
				int end = (i + 1) * UNIT_OF_REDEFINE;
				if (end > size) end = size; // exclusive

				redefineBatch(pendingDefinitions.subList(start, end));

				// sleep between redefines
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// The interrupt flag is restored, and any remaining batches are skipped.
					Thread.currentThread().interrupt();
					return false;
				}
			}

			if (time > 0) {
				redefineBatch(pendingDefinitions.subList(UNIT_OF_REDEFINE * division, size));
			}

		} catch (Throwable e) {
			ErrorReporter.report(Thread.currentThread(), e);
			Logger.info("D006", "redefine(Map<Class<?>, byte[]> classes)");
			Logger.info("D006", e);
			return false;
		}

		return true;
	}

	private void redefineBatch(List definitions) {
		boolean redefine = false;

		// A batch of one skips the group call; redefine stays false, so the definition goes
		// through the individual path.
		if ((definitions != null) && (definitions.size() > 1)) {
			redefine = JavaAgent.redefineClasses((ClassDefinition[]) definitions.toArray(new ClassDefinition[definitions.size()]), false);
		}

		redefineIndividually(redefine, definitions);
	}

	private void redefineIndividually(boolean redefined, List definitions) {
		if (redefined || definitions == null || definitions.size() == 0) {
			return;
		}

		for (Iterator it = definitions.iterator(); it.hasNext();) {
			ClassDefinition definition = (ClassDefinition) it.next();
			if (!JavaAgent.redefineClasses(new ClassDefinition[] {definition})) {
				Logger.info("D007", definition.getDefinitionClass());
			}
		}
	}

}
