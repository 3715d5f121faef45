/*
 * Callback contract with start and end pairs for DOM and SAX parsing; each start returns an
 * Object.
 */
package aries.base.profile;

public interface IProfileXMLParser {
	Object domParserStart(Object parser, Object input);
	void domParserEnd(Object parser, Object xmlParserMessage, Throwable e);
	Object saxParserStart(Object parser, Object input);
	void saxParserEnd(Object parser, Object xmlParserMessage, Throwable e);
}
