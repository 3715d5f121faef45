package aries.base;

/**
 * Version of the base module, used when its jar manifest has none.
 */
public class Version {

	public static final String IMPLEMENTATION_VERSION = "5.0.0";
}
