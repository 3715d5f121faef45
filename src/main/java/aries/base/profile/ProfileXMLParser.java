/*
 * Brackets DOM and SAX parsing for the IProfileXMLParser installed by set. Each Start hook returns
 * the delegate's result, or null without one. Each End hook takes the parser, a message object and
 * any Throwable.
 */
package aries.base.profile;

public class ProfileXMLParser {

	private static volatile IProfileXMLParser delegate;

	public static void set(IProfileXMLParser profile) {
		delegate = profile;
	}

	public static Object domParserStart(Object parser, Object input) {
		IProfileXMLParser p = delegate;
		if (p == null) {
			// Returns null when no delegate is installed, so a caller that later hands this result
			// to domParserEnd must accept null there.
			return null;
		}
		return p.domParserStart(parser, input);
	}

	public static void domParserEnd(Object parser, Object xmlParserMessage, Throwable e) {
		IProfileXMLParser p = delegate;
		if (p == null) {
			return;
		}
		p.domParserEnd(parser, xmlParserMessage, e);
	}

	public static Object saxParserStart(Object parser, Object input) {
		IProfileXMLParser p = delegate;
		if (p == null) {
			return null;
		}
		return p.saxParserStart(parser, input);
	}

	public static void saxParserEnd(Object parser, Object xmlParserMessage, Throwable e) {
		IProfileXMLParser p = delegate;
		if (p == null) {
			return;
		}
		p.saxParserEnd(parser, xmlParserMessage, e);
	}
}
