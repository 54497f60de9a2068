/*
 * Maps a Simple XML response whose StopTimes element lists ResponseObjects.StopTime entries.
 * getStopTimeList returns null when StopTimes is absent.
 */
package pt.beware.buscore.services.serverresponse;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class NextStopTimesResponse {

	@ElementList(name = "StopTimes", required = false)
	private List<ResponseObjects.StopTime> stopTimeList;

	public List<ResponseObjects.StopTime> getStopTimeList() {
		return stopTimeList;
	}

}
