/*
 * Instruments methods the user configures. refresh builds class, superclass, interface and pattern
 * matchers, plus the access setting, from the profile_custom config keys. perform checks the
 * filter, then resolves a MethodFilter, either by class name alone in fast mode or from the full
 * class wrapper. It patches the methods that pass the filter and access checks, and skips any
 * method that the pointcut registered under id 23 already targets.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.PointCutTransformer;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.rule.PatternRuleTable;
import aries.control.rule.RuleTable;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.CommonPointCutUtil;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.CustomMethodPointCutFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * 사용자가 정의한 Custom 메소드를 계측하기 위한 Pointcut 클래스.
 *
 */
public class CustomMethodPointCut extends AbstractPointCut implements IPointCut {
	private PointCutFilter customFilter;
    private PatchExecutor customExecutor = new PatchExecutor(this.getClass().getSimpleName(),
			BCIFactory.create(BCI_TYPE.CUSTOM_METHOD));

    public CustomMethodPointCut() {
        customFilter = new CustomMethodPointCutFilter();
        refresh();
    }

	public void refresh() {
		// All matchers are replaced together, so refresh must be called again after the
		// profile_custom settings change.
		methodMatcher = RuleTable.createFromNames(ConfigCache.getValues("profile_custom_class"));
		superClassMatcher = RuleTable.createFromNames(ConfigCache.getValues("profile_custom_super"));
		interfaceMatcher = RuleTable.createFromNames(ConfigCache.getValues("profile_custom_interface"));
		classNameSelector = PatternRuleTable.createFromPatterns(ConfigCache.getValues("profile_custom_pattern"));
		dbCallType = CommonPointCutUtil.makeAccess(ConfigCache.getValues("profile_custom_access"));
        customFilter.refresh();
	}

    public PointCutFilter filter() {
        return customFilter;
    }

	@SuppressWarnings({ "rawtypes", "unused" })
	public boolean isTarget(String name, Class original) {
		if (ConfigCache.getBoolean("lazy_profile")) {
            if (!ConfigCache.getBoolean("lazy_profile_initialized")) {

				MethodFilter selector = selectFromClassName(name);
				if (selector != null) {
					if( original == null) return false;
                }
			}
		}
        MethodFilter selector = null;
		if (this.fastPointCut) {
			selector = getSelector(name);
		}
        return (selector != null);
	}

	public boolean perform(ClassLoader loader, Class clazz, byte[] source, ClassWrapper cw) {
		if (!this.filter().allow(cw)) {
			return false;
		}

		MethodFilter selector = null;
		// While lazy_profile is on and not yet initialized, a class that matches by name is
		// rejected when clazz is null, that is, on its initial load. When clazz is present, the
		// selector found here is kept.
		if (ConfigCache.getBoolean("lazy_profile")) {
			if (!ConfigCache.getBoolean("lazy_profile_initialized")) {
                selector = selectFromClassName(cw.getClassName());
				if (selector != null) {
					if(clazz == null ) return false;
				}
			}
		}
		// If the lazy step found no selector, fast mode matches by class name alone. Otherwise the
		// wrapper is used, so superclass and interface rules can apply.
		selector = resolveSelector(selector, cw);
		if (selector == null) {
			return false;
        }
        return patchCustomMethod(cw, selector);
	}

	private MethodFilter resolveSelector(MethodFilter selector, ClassWrapper cw) {
		if (selector == null) {
            return (this.fastPointCut ? getSelector(cw.getClassName()) : getSelector(cw));
		}
		return selector;
	}

	private boolean patchCustomMethod(ClassWrapper cw, MethodFilter selector) {
		// The pointcut with id 23 is cast to ServicePointCut. Methods it targets are left out
		// here, so no method receives both patches.
		final ServicePointCut servicePointCut = (ServicePointCut)PointCutTransformer.getInstance().getPointCuts().findPointCut(23);
		return this.customExecutor.patch(cw, selector, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodFilter filter) {
				if (servicePointCut.isMethodTarget(cw, mw)) {
					return false;
				}
				return MethodFilter2.isInstrumentableMethod(CustomMethodPointCut.this.filter(), cw.getClassName(), mw, CustomMethodPointCut.this.dbCallType)
						&& ASMPointCutUtil.isMethodOk(mw, filter);
			}

			@Override
			public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper cw) {
				// This patch call receives the class as well as the method, unlike the connection
				// and context pointcuts.
				return patch.patch(cw, mw);
			}
		});
	}
}
