/*
 * Decides whether a class should be selected for instrumentation by testing it against filter and
 * pointcut objects held in per-instance fields. The ClassWrapper overload checks two filters. The
 * String overload first normalizes the raw class name with ASMUtil.convertForAgent. It then walks
 * an ordered chain of checks and returns true at the first one that matches.
 */
package aries.control.bci;

import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.filter.CustomMethodPointCutFilter;
import aries.control.bci.filter.DeployWarFilter;
import aries.control.bci.filter.EJB3Filter;
import aries.control.bci.filter.MethodPointCutFilter;
import aries.control.bci.filter.MongoDBConnectionFilter;
import aries.control.bci.filter.MongoDBFilter;
import aries.control.bci.filter.PublicFilter;
import aries.control.bci.filter.RmiAddAbstractSetGuidMethodFilter;
import aries.control.bci.filter.ServicePointCutFilter;
import aries.control.bci.filter.ServletFilter;
import aries.control.bci.pointcut.CustomMethodPointCut;
import aries.control.bci.pointcut.DeployWarPointCut;
import aries.control.bci.pointcut.JDBCPointCutDispatcher;
import aries.control.bci.pointcut.MethodParameterPointCut;
import aries.control.bci.pointcut.MethodPointCut;
import aries.control.bci.pointcut.MethodReturnPointCut;
import aries.control.bci.pointcut.MethodStackPointCut;
import aries.control.bci.pointcut.MongoDBConnectionPointCut;
import aries.control.bci.pointcut.MongoDBPointCut;
import aries.control.bci.pointcut.ServicePointCut;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class PointCutTargetJudgement {
	
	/**
	 * Each filter and pointcut is built once per judgement instance and reused on every call.
	 */
	private final PointCutFilter deployWarFilter = new DeployWarFilter();
	private final IPointCut deployWarPointCut = new DeployWarPointCut();
	
	private final PointCutFilter mongoDBConnectionFilter = new MongoDBConnectionFilter();
	private final IPointCut mongoDBConnectionPointCut = new MongoDBConnectionPointCut();
	private final PointCutFilter mongoDBFilter = new MongoDBFilter();
	private final IPointCut mongoDBPointCut = new MongoDBPointCut();
	private final PointCutFilter rmiAddAbstractSetGuidMethodFilter = new RmiAddAbstractSetGuidMethodFilter();
	private final PointCutFilter customMethodPointCutFilter = new CustomMethodPointCutFilter();
	private final CustomMethodPointCut customMethodPointCut = new CustomMethodPointCut();
	private final PointCutFilter publicFilter = new PublicFilter();
	private final IPointCut methodStackPointCut = new MethodStackPointCut();
	private final JDBCPointCutDispatcher jdbcPointCutDispatcher = new JDBCPointCutDispatcher();
	private final PointCutFilter methodPointCutFilter = new MethodPointCutFilter();
	private final IPointCut methodParameterPointCut = new MethodParameterPointCut();
	private final IPointCut methodReturnPointCut = new MethodReturnPointCut();
	private final MethodPointCut methodPointCut = new MethodPointCut();
	
	private final PointCutFilter servicePointCutFilter = new ServicePointCutFilter();
	private final EJB3Filter ejb3Filter = new EJB3Filter();
	private final ServletFilter servletFilter = new ServletFilter();
	private final IPointCut servicePointCut = new ServicePointCut();

	/**
	 * Matches when either the deploy-war filter or the method pointcut filter accepts the wrapped
	 * class; the second is not consulted once the first accepts.
	 */
	public boolean judgeBy(ClassWrapper wrapper) {
		return deployWarFilter.allow(wrapper) || methodPointCutFilter.allow(wrapper);
	}

	/**
	 * Checks run in a fixed order and the first success returns true, so later checks, including
	 * those that use loader or clazz, are never reached for a name that an earlier check accepts.
	 */
	public boolean judgeBy(String className, ClassLoader loader, Class<?> clazz) {
		// Every check below receives this converted name, never the raw className argument.
		final String convertedName = ASMUtil.convertForAgent(className);
		// In filter-and-pointcut pairs both must accept; the filter runs first, so the pointcut is
		// skipped whenever the filter rejects.
		if(deployWarFilter.allow(convertedName) && deployWarPointCut.isTarget(convertedName)) 
			return true;
		if(mongoDBConnectionFilter.allow(convertedName) && mongoDBConnectionPointCut.isTarget(convertedName)) 
			return true;
		if(mongoDBFilter.allow(convertedName) && mongoDBPointCut.isTarget(convertedName)) 
			return true;
		// Acceptance by this filter alone is enough, with no pointcut confirmation.
		if(rmiAddAbstractSetGuidMethodFilter.allow(convertedName)) 
			return true;
		if(customMethodPointCutFilter.allow(convertedName) && customMethodPointCut.isTarget(convertedName, clazz)) 
			return true;
		if(publicFilter.allow(convertedName)) 
			return true;
		if(methodStackPointCut.isTarget(convertedName)) 
			return true;
		if(jdbcPointCutDispatcher.isTargetAll(convertedName)) 
			return true;
		// These three branches share the methodPointCutFilter gate, and each ends with
		// methodPointCut.isTarget, which also receives the Class object.
		if(methodPointCutFilter.allow(convertedName) && methodParameterPointCut.isTarget(convertedName) 
				&& methodPointCut.isTarget(convertedName, clazz)) 
			return true;
		if(methodPointCutFilter.allow(convertedName) && methodReturnPointCut.isTarget(convertedName) 
				&& methodPointCut.isTarget(convertedName, clazz)) 
			return true;
		if(methodPointCutFilter.allow(convertedName) && methodPointCut.isTarget(convertedName, clazz)) 
			return true;
		// By operator grouping, servicePointCutFilter alone suffices; otherwise the name must pass
		// servletFilter.isA, the only check that uses the loader, and then servicePointCut.
		if(servicePointCutFilter.allow(convertedName) 
				|| (servletFilter.isA(convertedName, loader) && servicePointCut.isTarget(convertedName))) 
			return true;
		// Reached only when no check in the chain accepted the name.
		return false;
	}

}
