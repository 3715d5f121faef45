package aries.control.bci;

/**
 * The method access filter of the *_access config keys. Values are public,
 * protected, private and package (also default or none); an empty list
 * allows every method.
 */
public class CommonPointCutUtil {

	public static final byte ACCESS_ALL = 0;
	public static final byte ACCESS_PUBLIC = 1;
	public static final byte ACCESS_PROTECTED = 2;
	public static final byte ACCESS_PRIVATE = 4;
	public static final byte ACCESS_PACKAGE = 8;

	private CommonPointCutUtil() {
	}

	public static byte makeAccess(String[] values) {
		byte type = ACCESS_ALL;
		if (values == null) {
			return type;
		}
		for (int i = 0; i < values.length; i++) {
			String v = values[i].trim().toLowerCase();
			if ("public".equals(v)) {
				type |= ACCESS_PUBLIC;
			} else if ("protected".equals(v)) {
				type |= ACCESS_PROTECTED;
			} else if ("private".equals(v)) {
				type |= ACCESS_PRIVATE;
			} else if ("package".equals(v) || "default".equals(v) || "none".equals(v)) {
				type |= ACCESS_PACKAGE;
			}
		}
		return type;
	}

	public static boolean isOkAccess(byte type, boolean isPublic, boolean isPrivate, boolean isProtected) {
		if (type == ACCESS_ALL) {
			return true;
		}
		if (isPublic) {
			return (type & ACCESS_PUBLIC) != 0;
		}
		if (isProtected) {
			return (type & ACCESS_PROTECTED) != 0;
		}
		if (isPrivate) {
			return (type & ACCESS_PRIVATE) != 0;
		}
		return (type & ACCESS_PACKAGE) != 0;
	}
}
