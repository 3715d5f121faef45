/*
 * Checks StarPatternMatch: a star matches any run of characters, slashes included, the pattern
 * must span the whole path from start to end, and a null path never matches.
 */
package aries.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StarPatternMatchTest {
	@Test
	public void wildcards() {
		assertTrue(new StarPatternMatch("/api/*").match("/api/users"));
		assertFalse(new StarPatternMatch("/api/*").match("/web/api/users"));
		assertTrue(new StarPatternMatch("*.jsp").match("/a/index.jsp"));
		assertTrue(new StarPatternMatch("/a/*/list").match("/a/b/list"));
		assertFalse(new StarPatternMatch("/a/*/list").match("/a/b/edit"));
		assertTrue(new StarPatternMatch("/exact").match("/exact"));
		assertFalse(new StarPatternMatch("/exact").match("/exact/"));
		assertFalse(new StarPatternMatch("*").match(null));
	}
}
