package pl.welvilor.TablesObjects;

/**
 * The route under which chip reads and log lines are keyed: the list date (epoch ms) and the list number.
 */
public class TrasaObject {
	public long routeDate;
	public String routeNumber;

	public TrasaObject(long routeDate, String routeNumber) {
		this.routeDate = routeDate;
		this.routeNumber = routeNumber;
	}
}
