package aries.control.bci;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The *_access keys default to an empty list, which must let every method
 * through; listed values restrict to those kinds.
 */
public class CommonPointCutUtilTest {

	@Test
	public void emptyAccessListAllowsEveryMethodAListedOneOnlyThose() {
		byte all = CommonPointCutUtil.makeAccess(new String[0]);
		byte type = CommonPointCutUtil.makeAccess(new String[] { "public", " Package " });
		assertTrue(CommonPointCutUtil.isOkAccess(all, false, true, false));
		assertTrue(CommonPointCutUtil.isOkAccess(all, false, false, true));
		assertTrue(CommonPointCutUtil.isOkAccess(type, true, false, false));
		assertTrue(CommonPointCutUtil.isOkAccess(type, false, false, false));
		assertFalse(CommonPointCutUtil.isOkAccess(type, false, true, false));
		assertFalse(CommonPointCutUtil.isOkAccess(type, false, false, true));
	}
}
