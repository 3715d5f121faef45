/*
 * Maps exact class names to MethodFilter objects built from "class methodPattern" specs.
 * addRuleSpec splits each spec and passes both parts to addRule, which creates the class's filter
 * on first sight and adds the method pattern. Lookups are by exact name, or by the first name in
 * an array that has a rule. The factories build a table from an array of specs or from a
 * StringKeyHashtable's keys.
 */
package aries.control.rule;

import aries.base.log.Logger;
import aries.util.Check;
import aries.util.HashedVector;
import aries.util.StringKeyHashtable;
import aries.util.StringUtils;

import java.util.Collections;
import java.util.List;

public class RuleTable {

	protected HashedVector rules = new HashedVector();

	public void addRuleSpec(String pattern) {
		try {
			if (StringUtils.isNotNone(pattern)) {
				// Trimming first means a spec is only split at a space inside it, e.g. "  a.B
				// get*" becomes class "a.B" and pattern "get*".
				String[] token = ClassRedefineUtil.splitFirstToken(pattern.trim());
				// Specs naming java.lang.Object or an empty class are skipped; errors are logged
				// instead of thrown.
				if (!"java.lang.Object".equals(token[0]) && StringUtils.isNotNone(token[0])) {
					addRule(token[0], token[1]);
				}
			}
		} catch (Exception e) {
			Logger.info("I001", e);
		}
	}

	public synchronized void addRule(String className, String pattern) {
		try {
			MethodFilter filter = (MethodFilter) rules.get(className);
			if (filter == null) {
				filter = new MethodFilter(false);
				rules.put(className, filter);
			}
			// A class given without a pattern still gets an empty filter, so containsKey reports
			// it.
			if (StringUtils.isNotNone(pattern)) {
				filter.addRule(pattern);
			}
		} catch (Exception e) {
			Logger.info("I001", e);
		}
	}

	/**
	 * Names are tried in array order, so earlier names take precedence; null or empty arrays give
	 * null.
	 */
	private MethodFilter findFirstRule(String[] names) {
		if (Check.isNotNone(names)) {
			for (String name : names) {
				MethodFilter rule = (MethodFilter)rules.get(name);
				if (rule != null) {
					return rule;
				}
			}
		}
		return null;
	}

	public MethodFilter getRule(String name) {
		return (MethodFilter) rules.get(name);
	}

	public MethodFilter findRuleIn(String[] names) {
		return findFirstRule(names);
	}

	public MethodFilter getExactRule(String name) {
		return (MethodFilter) rules.get(name);
	}

	public MethodFilter findRuleByNames(String[] names) {
		return findFirstRule(names);
	}

	public MethodFilter findRule(String name) {
		return (MethodFilter) rules.get(name);
	}

	public boolean isEmpty() {
		return rules.isEmpty();
	}

	public boolean containsKey(Object key) {
		return rules.containsKey(key);
	}

	public static RuleTable createFromNames(String[] names) {
		RuleTable filter = new RuleTable();
		if (Check.isNotNone(names)) {
			for (String name : names) {
				filter.addRuleSpec(name);
			}
		}
		return filter;
	}

	public static RuleTable createFromTable(StringKeyHashtable table) {
		String[] methodNames = null;
		// A null or empty table leaves methodNames null, which yields an empty RuleTable.
		if (table != null && !table.isEmpty()) {
			methodNames = new String[table.size()];
			List<String> methodNameList = Collections.list(table.keys());
			methodNameList.toArray(methodNames);
		}
		return createFromNames(methodNames);
	}
}
