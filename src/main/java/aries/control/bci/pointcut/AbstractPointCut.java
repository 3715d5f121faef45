/*
 * Chooses the MethodFilter rule for a class by trying cheaper lookups first: a class-name pattern
 * table, then a method-name table keyed by class name, then the class's superclasses, and last its
 * interfaces. Subclasses fill the tables, and any table that is null or empty is skipped. A
 * configuration flag, read once when the object is built, can stop the search after the class-name
 * lookups.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.control.rule.MethodFilter;
import aries.control.rule.PatternRuleTable;
import aries.control.rule.RuleTable;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * 処理対象を選択するポイントカットの基底クラス
 */
public abstract class AbstractPointCut implements IPointCut {

	/**
	 * メソッド名のテーブル
	 */
	protected RuleTable methodMatcher = null;

	/**
	 * スーパークラス名のテーブル
	 */
	RuleTable superClassMatcher = null;

	/**
	 * インターフェース名のテーブル。
	 */
	RuleTable interfaceMatcher = null;

	/**
	 * クラス名のテーブル
	 */
	PatternRuleTable classNameSelector = null;

	/**
	 * DB呼び出し種別
	 */
	protected byte dbCallType;

	/**
	 * 高速化モード(スーパークラス、インターフェースによる選択を行わない)
	 */
	boolean fastPointCut = ConfigCache.getBoolean("_use_fast_pointcut_for_performance");


	public boolean isTarget(String dbkind) {
		// 常にtrue
		return true;
	}


	/**
	 * クラス名、スーパークラス名、インターフェース名の順にメソッドフィルタを選択する。
	 * @param currentClass 対象クラス
	 * @return メソッドフィルタ。該当するものが無ければ、null。
	 */
	public MethodFilter getSelector(ClassWrapper currentClass) {
		MethodFilter selector;

		// とりあえずクラス名で選択を試す
		selector = getSelector(currentClass.getClassName());
		if (selector != null) {
			return selector;
		}

		// 高速化モードなら以降のスーパークラス、インターフェースは無視
		if (fastPointCut) {
			return null;
		}

		// クラス名ヒットしない場合は、スーパークラスでヒットするかどうか若干高コスト
		selector = isActive(superClassMatcher) ? superClassMatcher.findRuleByNames(currentClass.getAllSuperClassNames()) : null;
		if (selector != null) {
			return selector;
			// クラス名ヒットしない場合は、インターフェースでヒットするかどうかさらに落ちて高コスト
		}
		selector = isActive(interfaceMatcher) ? interfaceMatcher.findRuleIn(currentClass.getAllInterfaceNames()) : null;
		if (selector != null) {
			return selector;
		}

		return null;
	}

	/**
	 * クラス名によるメソッドフィルタの選択を行う。
	 * @param classname クラス名
	 * @return メソッドフィルタ。指定されたクラス名にかかるものが無ければ、null。
	 */
	public MethodFilter getSelector(String classname) {
		MethodFilter selector = null;
		// 選定は以下の優先度
		// クラス名パターン＞メソッド名テーブル

		// クラス名パターンでヒットするかどうか
		selector = isActive(classNameSelector) ? classNameSelector.findRule(classname) : null;
		if (selector != null) {
			return selector;
		}

		// ヒットしない場合は、メソッド名テーブルでヒットするかどうか
		selector = isActive(methodMatcher) ? methodMatcher.getRule(classname) : null;
		if (selector != null) {
			return selector;
		}

		return null;
	}


	/**
	 * 指定されたルールテーブルが有効(null以外 かつ 空ではない)かどうか
	 * @param table 確認するルールテーブル
	 * @return 有効ならtrue
	 */
	private boolean isActive(RuleTable table) {
		// A null table and an empty one both count as inactive, so either makes the lookup fall
		// through to the next stage.
		return table != null && !table.isEmpty();
	}

	/**
	 * Same lookup as the first stage of getSelector(String), but with no fallback to
	 * methodMatcher.
	 */
	MethodFilter selectFromClassName(String classname) {
		if (classNameSelector != null
				&& !classNameSelector.isEmpty()) {
			return classNameSelector.findRule(classname);
		}
		return null;
	}

}
