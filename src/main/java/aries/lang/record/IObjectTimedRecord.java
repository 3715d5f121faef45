/*
 * A timed record about one kind of object (OTypeDef).
 */
package aries.lang.record;

public interface IObjectTimedRecord extends ITimedRecord {
}
