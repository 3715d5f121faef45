/*
 * Patches methods listed in the profile_service_name_param config table and hands each one the
 * table value found for it. A class must pass two filters before its rule is looked up: the
 * general service filter, which is the one filter() returns and the one the hook check uses, and a
 * parameter-specific filter. Inside the executor, condition() finds the method's configured value
 * and keeps it in a field, and patch() passes that value on. The two calls must therefore come in
 * that order for the same method.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.ServiceNamingParameterFilter;
import aries.control.bci.filter.ServicePointCutFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.rule.RuleTable;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringKeyHashtable;

public class ServiceNamingParameterPointCut implements IPointCut {

	private PointCutFilter filter;
    /**
     * Applies only in perform(), as an extra class gate. The hook check in condition() uses the
     * general filter instead.
     */
    private PointCutFilter paramFilter;
    private RuleTable selectorTable;
    private PatchExecutor patchExecutor;
    /** params 정보 */
    private StringKeyHashtable configTable = new StringKeyHashtable(0, 1);

    public ServiceNamingParameterPointCut() {
    	filter = new ServicePointCutFilter();
    	paramFilter = new ServiceNamingParameterFilter();
    	patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.SERVICE_NAMING_PARAMETER);
        refresh();
	}
    
    @Override
    public void refresh() {
    	configTable = ConfigCache.getHashtableForValues("profile_service_name_param");
    	// Built from the same table lookup() reads, so class rules and per-method values stay
    	// consistent after each reload.
    	selectorTable = RuleTable.createFromTable(configTable);
        filter.refresh();
        // Both filters are reloaded, because perform() consults both.
        paramFilter.refresh();
    }
    
    @Override
    public PointCutFilter filter() {
    	return filter;
    }
    
    @Override
    public boolean isTarget(String name) {
    	return true;
    }

    @Override
	public boolean perform(final ClassLoader loader, final Class classToPerfor, final byte[] sourceCode, final ClassWrapper classObj) {
    	if(filter().allow(classObj) == false) {
    		return false;
    	}
    	// Checked after the general filter, so a class must satisfy both filters.
    	if(paramFilter.allow(classObj) == false) {
    		return false;
    	}
	    // A class with no rule in the table is not patched.
	    final MethodFilter selector = this.selectorTable.getRule(classObj.getClassName());
	    if(selector == null) {
	        return false;
	    }
        return applyPatch(classObj, selector);
	}
    
    private boolean applyPatch(final ClassWrapper classObj, final MethodFilter selector){
    	return patchExecutor.patch(classObj, selector, new PatchCallback() {
    		// Holds the value matched for the method just accepted; patch() reads it right after
    		// condition().
    		private String matchedName; // 캐시 용도
			
			@Override
			public boolean condition(MethodWrapper mw, ClassWrapper classObj, MethodFilter selector) {
				if(MethodFilter2.isHookableMethod(filter, classObj.getClassName(), mw) && 
				   ASMPointCutUtil.isMethodOk(mw, selector)) { 
							// Tries "Svc run" first, then retries with the descriptor appended, as
							// in "Svc run()V". A name-only entry therefore covers all overloads,
							// while a full key targets one.
							final StringBuilder nameBuffer = new StringBuilder();
							nameBuffer.append(classObj.getClassName()).append(' ').append(mw.method.name);
							matchedName = lookup(nameBuffer.toString());
							if(matchedName == null) {
								// desc 를 뒤로 붙여서 다시 시도
								nameBuffer.append(mw.method.desc);
								matchedName = lookup(nameBuffer.toString());
							}
							// Only methods with a non-null configured value are accepted.
							if(matchedName != null) {
								return true;	
							}
						} 	
						return false;
			}
			@Override
			public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper classObj) {
				return patch.patch(classObj, mw, matchedName);
			}
        });
    }

	/**
	 * Casts the stored value to String before it is handed to the patch.
	 */
	private String lookup(String methodName) {
    	return (String)this.configTable.get(methodName);
    }
}
