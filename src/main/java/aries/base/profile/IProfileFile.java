/*
 * Delegate contract behind ProfileFile, receiving file open and close events unchanged.
 */
package aries.base.profile;

public interface IProfileFile {
	void openFile(Object object, Object filename);
	void closeFile(Object object);
}
