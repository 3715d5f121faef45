/*
 * Declares an empty package-private class with no members or behavior.
 */
package aries.control.bci;

class ASMRmiAddAbstractSetGuidMethodClosure {
}
