/*
 * Checks one part of a "pkg.Class.method(params)ret" description.
 */
package aries.util;

public interface DescriptionValidator {
	public boolean validate(String description);
}
