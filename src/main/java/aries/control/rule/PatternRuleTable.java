/*
 * A rule table whose class keys are patterns rather than exact names, each paired with a
 * StringCompare matcher.
 */
package aries.control.rule;

import aries.base.log.Logger;
import aries.util.HashedVector;
import aries.util.StringCompare;
import aries.util.StringUtils;

public class PatternRuleTable extends RuleTable {

	private HashedVector matchers = new HashedVector();

	@Override
	public void addRule(String className, String pattern) {
		try {
			// A matcher is stored only when a class key is first seen, so matchers and rules grow
			// together and keep the same positions.
			MethodFilter filter = (MethodFilter) rules.get(className);
			if (filter == null) {
				filter = new MethodFilter(true);
				rules.put(className, filter);
				matchers.put(className, new StringCompare(className));
			}
			if (StringUtils.isNotNone(pattern)) {
				filter.addRule(pattern);
			}
		} catch (Exception e) {
			Logger.info("I001", e);
		}
	}

	@Override
	public MethodFilter findRule(String name) {
		// Returns the filter of the first added pattern that includes the name, looked up by that
		// same position in rules.
		for (int i = 0; i < matchers.size(); i++) {
			StringCompare compare = (StringCompare) matchers.get(i);
			if (compare.include(name)) {
				return (MethodFilter) rules.get(i);
			}
		}
		return null;
	}

	public static PatternRuleTable createFromPatterns(String[] patterns) {
		PatternRuleTable filter = new PatternRuleTable();
		if (patterns != null) {
			for (String pattern : patterns) {
				filter.addRuleSpec(pattern);
			}
		}
		return filter;
	}
}
