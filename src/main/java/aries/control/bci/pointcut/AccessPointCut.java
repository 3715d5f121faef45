/*
 * Patches classes accepted by a PublicFilter, using a PatchExecutor built from the BCI created for
 * BCI_TYPE.ACCESS_PUBLIC. perform() checks the filter first, and the executor's callback accepts
 * every method and applies the patch to the whole class.
 */
package aries.control.bci.pointcut;

import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.PublicFilter;
import aries.control.rule.MethodFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * 公開アクセス拡張のポイントカット
 */
public class AccessPointCut extends AbstractPointCut implements IPointCut {

	/**
	 * 公開シグネチャの選択クラス
	 */
	private PointCutFilter publicFilter;
	/**
	 * アクセス拡張処理エグゼキュタ
	 */
	private PatchExecutor patchExecutor = new PatchExecutor(this.getClass().getSimpleName(), BCIFactory.create(BCI_TYPE.ACCESS_PUBLIC));

	/**
	 * コンストラクタ
	 */
	public AccessPointCut() {
		// The filter must exist before refresh(), which refreshes it; the executor is a field
		// initializer and is already set when this body runs.
		publicFilter = new PublicFilter();
		this.refresh();
	}

	@Override
	public boolean perform(ClassLoader loader, Class cl, byte[] classfileBuffer, ClassWrapper classWrapper) {
		// フィルタを通過したらBCI処理開始
		if (filter().allow(classWrapper)) {
			// The result is whether the executor patched the class; classes rejected by the filter
			// are left unchanged and give false.
			return applyPatches(classWrapper);
		}
		return false;
	}

	/**
	 * BCIパッチを適用する。
	 * @param classWrapper クラスワラッパ
	 * @return BCIをしたら真
	 */
	private boolean applyPatches(ClassWrapper classWrapper) {
		// condition accepts every method, and patch ignores the method and patches the whole
		// class.
		return this.patchExecutor.patch(classWrapper, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper, MethodFilter selector) {
				// 無条件に拡張対象
				return true;
			}
			@Override
			public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
				// クラス単位でパッチを適用する
				return patch.patch(classWrapper);
			}
		});
	}

	@Override
	public void refresh() {
		publicFilter .refresh();
	}

	@Override
	public PointCutFilter filter() {
		return publicFilter;
	}

}
