/*
 * Groups a zone, a stop, a text and a changed flag in memory, with no persistence.
 */
package pt.beware.buscore.domain;

public class OperatorLocation{
	private OperatorZone zone;
	private Stop stop;
	private String text;
	private boolean hasChanges;

	public OperatorLocation() {
		super();
	}
	
	/**
	 * zonetext is stored as text.
	 */
	public OperatorLocation(OperatorZone operatorZone, Stop stop,
			String zonetext, boolean hasChanges) {
		super();
		this.zone = operatorZone;
		this.stop = stop;
		this.text = zonetext;
		this.hasChanges = hasChanges;
	}

	public OperatorZone getZone() {
		return zone;
	}

	public void setZone(OperatorZone zone) {
		this.zone = zone;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean hasChanges() {
		return hasChanges;
	}

	public void setHasChanges(boolean hasChanges) {
		this.hasChanges = hasChanges;
	}
}
