/*
 * Maps a Simple XML response whose Stops element lists ResponseObjects.Stop entries. The list is
 * null if Stops is absent.
 */
package pt.beware.buscore.services.serverresponse;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class StopOriginsResponse {

	@ElementList(name = "Stops", required = false)
	List<ResponseObjects.Stop> stopList;

	public List<ResponseObjects.Stop> getStopList() {
		return stopList;
	}

}
