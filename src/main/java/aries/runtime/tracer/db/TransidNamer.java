package aries.runtime.tracer.db;

import aries.base.Parameter;
import aries.base.util.ClassUtility;

class TransidNamer {
	/**
	 * Builds an external call name from the "Transid" and "Program" fields
	 * of the first parameter, as "Transid/Program" when both are present.
	 */
	String getTransidProgram(Parameter parameter) {
		final String undefined = "Undefined_Transid/Program";

		if (parameter == null || parameter.isEmpty()) {
			return undefined;
		}

		final Object ge = parameter.get(0);

		if (ge == null) {
			return undefined;
		}

		final String trans = (String) ClassUtility.getFieldValue(ge, "Transid");
		final String prog = (String) ClassUtility.getFieldValue(ge, "Program");

		String externalCallName = undefined;

		if (trans != null && trans.length() > 0) {
			externalCallName = trans;
			if (prog != null && prog.length() > 0) {
				externalCallName += ("/" + prog);
			}
		} else {
			if (prog != null && prog.length() > 0) {
				externalCallName = prog;
			}
		}

		return externalCallName;
	}
}
