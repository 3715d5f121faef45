/*
 * Sets the external-call name on the active transaction from a call's parameter or return value.
 * It first asks the profile adapter's external-call hook for a new name, then falls back to the
 * raw value.
 */
package aries.runtime.tracer.db;

import aries.base.Parameter;
import aries.base.ParameterWrapper;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.adapter.ProfileAdapter;

class ExternalCallRenamer {

	void setNameByParameter(ActiveObject tx, String oldName, Parameter parameter) {
		String newName = null;
		try {
			ParameterWrapper parameterWrapper = new ParameterWrapper(parameter);
			newName = ProfileAdapter.getExternalCall().changeNameByParameter(oldName, parameterWrapper);
		} catch(Throwable t) {
			Logger.info("B009", t, 10);
		}

		if (newName!=null) {
			tx.externalCallName = newName;
		} else {
			// Fallback order is hook result, then the parameter's first string, then oldName, so
			// the name ends up null only when oldName is null.
			String parameterString = (parameter == null) ? null : parameter.getFirstString();
			tx.externalCallName = parameterString != null ? parameterString : oldName;
		}
		tx.externalCallNameChanged = true;
	}

	void setNameByReturn(ActiveObject tx, String oldName, Object returnObj) {
		String newName = null;
		try {
			Object retObj = returnObj;
			newName = ProfileAdapter.getExternalCall().changeNameByReturn(oldName, retObj);
		} catch(Throwable t) {
			Logger.info("B009", t, 10);
		}
		if (newName!=null) {
			tx.externalCallName = newName;
		} else if(returnObj instanceof String) {
			tx.externalCallName = (String)returnObj;
		}
		tx.externalCallNameChanged = true;
	}

	


	
	
}
