/*
 * Plain holder pairing a tag ID string with its last read timestamp.
 */
package pl.welvilor.logic;

class tag{
	String tagID="";
	long lastReadTimeStamp=0;
}
