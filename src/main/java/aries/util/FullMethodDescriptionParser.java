/*
 * Splits a full method description ("pkg.Class.method(params)ret") of one language into its parts.
 */
package aries.util;

public interface FullMethodDescriptionParser {
	public String getClassName(String desc, String deflt);

	public String getMethodDescription(String desc, String deflt);

	public String getReturnTypeDescription(String desc, String deflt);

	public String getAllParameterDescription(String desc, boolean deflt);
}
