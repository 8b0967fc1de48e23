/*
 * Mutable holder for one position of a route: the route date and number copied from a TrasaObject,
 * the planned chip and position number, and the details of a chip read.
 */
package pl.welvilor.TablesObjects;

public class TrasaPositionObject {
	public long routeDate = 0;
	public String routeNumber = "";
	public String nr_pos = "";

	public String chipNumber = "";
	public boolean ifRead = false;
	public long chipWriteTimestamp = 0;
	public String gpsLong = "";
	public String gpsLat = "";
	public String chipReadNo = "";

	public TrasaPositionObject() {
		super();
	}

	/**
	 * Planned position: ifRead stays false and the read fields keep their empty defaults.
	 */
	public TrasaPositionObject(TrasaObject trsaObj, String nr_pos,
			String chipNumber) {
		super();
		this.routeDate = trsaObj.routeDate;
		this.routeNumber = trsaObj.routeNumber;
		this.nr_pos = nr_pos;
		this.chipNumber = chipNumber;
	}

	/**
	 * Read position: ifRead is set to true and nr_pos stays empty.
	 */
	public TrasaPositionObject(TrasaObject trsaObj, long chipWriteTimestamp,
			String gpsLong, String gpsLat, String chipReadNo, String chipNumber) {
		super();
		this.routeDate = trsaObj.routeDate;
		this.routeNumber = trsaObj.routeNumber;
		this.ifRead = true;
		this.chipWriteTimestamp = chipWriteTimestamp;
		this.gpsLat = gpsLat;
		this.gpsLong = gpsLong;
		this.chipReadNo = chipReadNo;
		this.chipNumber = chipNumber;
	}

	/**
	 * Copies each field; the strings are shared references.
	 */
	public TrasaPositionObject(TrasaPositionObject posObj) {
		super();
		this.routeDate = posObj.routeDate;
		this.routeNumber = posObj.routeNumber;
		this.nr_pos = posObj.nr_pos;

		this.chipNumber = posObj.chipNumber;
		this.ifRead = posObj.ifRead;
		this.chipWriteTimestamp = posObj.chipWriteTimestamp;
		this.gpsLong = posObj.gpsLong;
		this.gpsLat = posObj.gpsLat;
		this.chipReadNo = posObj.chipReadNo;

	}

}
