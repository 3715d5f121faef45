/*
 * Declares an empty package-private class with no fields or methods.
 */
package aries.control.bci;

class ASMDBKindClosure {
}
