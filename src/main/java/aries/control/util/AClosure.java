/*
 * Declares an empty package-private class with no members.
 */
package aries.control.util;

class AClosure {}
