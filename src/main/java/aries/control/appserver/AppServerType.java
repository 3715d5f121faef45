/*
 * Lists application server kinds, plus a NOT_SUPPORTED constant outside them.
 */
package aries.control.appserver;

public enum AppServerType {
	TOMCAT56,
	TOMCAT78,
	JEUS,
	WEBLOGIC,
	WEBSPHERE85,
	NOT_SUPPORTED}
