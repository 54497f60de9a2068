/*
 * Holds one departure choice in memory: a line, the stop it is heading to, whether it has an ETA,
 * whether it is highlighted, and its stop points. It is ordered by line id first and then by
 * destination name.
 */
package pt.beware.buscore.domain;

import java.util.ArrayList;
import java.util.List;

public class NextStop implements Comparable<NextStop>{
	private String id;
	private int lineId;
	private Stop destinationStop;
	private List<StopPoint> stopPointList;
	private boolean hasETA;
	private boolean isHighlighted;
	
	/**
	 * The list is created up front so addStopPoint works without a call to setStopPointList.
	 */
	public NextStop(){
		stopPointList = new ArrayList<>();
	}
	
	public NextStop(String _id, int _lineId, Stop _destinationStop, boolean _hasETA)
	{
		super();
		id = _id;
		lineId = _lineId;
		destinationStop = _destinationStop;
		hasETA = _hasETA;
		stopPointList = new ArrayList<>();
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getLineId() {
		return lineId;
	}
	public void setLineId(int lineId) {
		this.lineId = lineId;
	}
	public Stop getDestinationStop() {
		return destinationStop;
	}
	public void setDestinationStop(Stop destinationStop) {
		this.destinationStop = destinationStop;
	}
	public void setHasETA(boolean hasETA) {
		this.hasETA = hasETA;
	}
	public boolean hasETA() {
		return hasETA;
	}
	public void setHighlighted(boolean isHighlighted) {
		this.isHighlighted = isHighlighted;
	}
	public boolean isHighlighted() {
		return isHighlighted;
	}
	public List<StopPoint> getStopPointList() {
		return stopPointList;
	}
	public void setStopPointList(List<StopPoint> stopPointList) {
		this.stopPointList = stopPointList;
	}

	@Override
	public int compareTo(NextStop nextStopToCompare) {
		int distance = this.getLineId() - nextStopToCompare.getLineId();
		if(distance == 0){
			// Used only for equal line ids; both destination stops and their names must be
			// non-null.
			return this.getDestinationStop().getStopName().compareTo(nextStopToCompare.getDestinationStop().getStopName());
		}else{
			return distance;
		}
	}
	
	/**
	 * Appends to whichever list is current, including one passed to setStopPointList.
	 */
	public void addStopPoint(StopPoint stopPoint){
		stopPointList.add(stopPoint);
	}
}
