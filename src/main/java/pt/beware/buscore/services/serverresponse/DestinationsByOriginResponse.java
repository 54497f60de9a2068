/*
 * Maps a Simple XML response whose Zones element lists ResponseObjects.OperatorZone entries, each
 * with its own nested stops. The list is null when Zones is absent.
 */
package pt.beware.buscore.services.serverresponse;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class DestinationsByOriginResponse {

	@ElementList(name = "Zones", required = false)
	private List<ResponseObjects.OperatorZone> operatorZoneList;

	public List<ResponseObjects.OperatorZone> getOperatorZoneList() {
		return operatorZoneList;
	}

}
