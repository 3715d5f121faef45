/*
 * Splits a full method description ("pkg.Class.method(params)ret") of one language into its parts.
 */
package aries.util;

public interface FullMethodDescriptionParser {
	public String getPackageName(String desc, String deflt);

	public String getSimpleClassName(String desc, String deflt);

	public String getClassName(String desc, String deflt);

	public String getMethodDescription(String desc, String deflt);

	public String getReturnTypeDescription(String desc, String deflt);

	public String getAllParameterDescription(String desc, boolean deflt);

	public String[] getParameterDescriptionArray(String desc);

	public String getMethodName(String desc);

	public String getClassMethodString(String desc, String classDeflt, String methodDeflt);

	public boolean isReturnCapturable(String desc);
}
