/*
 * Models a network snapshot read with Simple XML: one optional Network element carrying summary
 * counts and five wrapped lists for counties, zones, stops, lines and contact groups. County
 * entries nest Districts, which nest Parishes. Lines nest StopLine entries that tie a stop id and
 * a zone id to route positions, so a caller resolves those ids against the stop and zone lists.
 * Parsing is lenient: missing attributes fall back to 0, 0.0, false or null, and any absent list
 * is null rather than empty.
 */
package pt.beware.buscore.services.serverresponse;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class NetworkResponse {

	/**
	 * This is null when the response lacks a Network element, so every getter chain that starts
	 * here must guard it.
	 */
	@Element(name = "Network", required = false)
	private Network network;

	public Network getNetwork() {
		return network;
	}

	@Root(name = "Network", strict = false)
	public static class Network {

		/**
		 * CountiesNumber feeds nDistricts. Each count comes straight from its attribute and is
		 * never checked against the size of the matching list.
		 */
		@Attribute(name = "CountiesNumber", required = false)
		private int nDistricts;

		@Attribute(name = "ContactsNumber", required = false)
		private int nContacts;

		@Attribute(name = "LinesNumber", required = false)
		private int nLines;

		@Attribute(name = "StopsNumber", required = false)
		private int nStops;

		@Attribute(name = "ZonesNumber", required = false)
		private int nZones;

		@ElementList(name = "Counties", required = false)
		List<Distrito> distritoList;

		/**
		 * Zones and Stops reuse the ResponseObjects types, so a Stop here carries the same zone,
		 * county, district and parish ids as in the other responses.
		 */
		@ElementList(name = "Zones", required = false)
		List<ResponseObjects.OperatorZone> operatorZoneList;

		@ElementList(name = "Stops", required = false)
		List<ResponseObjects.Stop> stopList;

		@ElementList(name = "Lines", required = false)
		List<Line> lineList;

		@ElementList(name = "ContactGroups", required = false)
		List<ContactGroup> contactGroupList;

		public int getnDistricts() {
			return nDistricts;
		}

		public int getnContacts() {
			return nContacts;
		}

		public int getnLines() {
			return nLines;
		}

		public int getnStops() {
			return nStops;
		}

		public int getnZones() {
			return nZones;
		}

		public List<Distrito> getDistritoList() {
			return distritoList;
		}

		public List<ResponseObjects.OperatorZone> getOperatorZoneList() {
			return operatorZoneList;
		}

		public List<ResponseObjects.Stop> getStopList() {
			return stopList;
		}

		public List<Line> getLineList() {
			return lineList;
		}

		public List<ContactGroup> getContactGroupList() {
			return contactGroupList;
		}

	}

	/**
	 * Each County element holds its Districts children inline, with no wrapper, and they are read
	 * as Concelho.
	 */
	@Root(name = "County", strict = false)
	public static class Distrito {
		@ElementList(name = "Districts", inline = true, required = false)
		List<Concelho> concelhoList;

		@Attribute(name = "Id", required = false)
		private int id;

		@Attribute(name = "Name", required = false)
		private String name;

		/**
		 * Missing coordinates parse as 0.0, which a caller cannot tell apart from a real zero.
		 */
		@Attribute(name = "Latitude", required = false)
		private double latitude;

		@Attribute(name = "Longitude", required = false)
		private double longitude;

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public List<Concelho> getConcelhoList() {
			return concelhoList;
		}
	}

	/**
	 * Read from Districts elements nested directly in a County. It holds inline Parishes children,
	 * which are read as Freguesia.
	 */
	@Root(name = "Districts", strict = false)
	public static class Concelho {
		@ElementList(name = "Parishes", inline = true, required = false)
		List<Freguesia> freguesiaList;

		@Attribute(name = "Id", required = false)
		private int id;

		@Attribute(name = "Name", required = false)
		private String name;

		@Attribute(name = "Latitude", required = false)
		private double latitude;

		@Attribute(name = "Longitude", required = false)
		private double longitude;

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public List<Freguesia> getFreguesiaList() {
			return freguesiaList;
		}
	}

	/**
	 * This is the leaf of the County, Districts and Parishes hierarchy and has no child list.
	 */
	@Root(name = "Parishes", strict = false)
	public static class Freguesia {

		@Attribute(name = "Id", required = false)
		private int id;

		@Attribute(name = "Name", required = false)
		private String name;

		@Attribute(name = "Latitude", required = false)
		private double latitude;

		@Attribute(name = "Longitude", required = false)
		private double longitude;

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	@Root(name = "LinePrice", strict = false)
	public static class Line {

		@Attribute(name = "Id", required = false)
		private int id;

		@Attribute(name = "LineName", required = false)
		private String name;

		@Attribute(name = "IdOperator", required = false)
		private int operatorId;

		@Attribute(name = "ReturnLineName", required = false)
		private String returnName;

		/**
		 * CompanyId and Version stay as strings, unlike the integer ids.
		 */
		@Attribute(name = "CompanyId", required = false)
		private String companyId;

		@Attribute(name = "Version", required = false)
		private String version;

		@Attribute(name = "IsCircular", required = false)
		private boolean isCircular;

		@ElementList(name = "StopLines", required = false)
		private List<StopLine> stopLineList;

		public String getName() {
			return name;
		}

		public String getReturnName() {
			return returnName;
		}

		public boolean isCircular() {
			return isCircular;
		}

		public String getCompanyId() {
			return companyId;
		}

		public int getOperatorId() {
			return operatorId;
		}

		public int getId() {
			return id;
		}

		public String getVersion() {
			return version;
		}

		public List<StopLine> getStopLineList() {
			return stopLineList;
		}

	}

	/**
	 * Ties a stop id and a zone id to one line entry. OrderPath_I feeds pathOrderGoing and
	 * OrderPath_V feeds orderPathReturn, and both are 0 when absent.
	 */
	@Root(name = "StopLine", strict = false)
	public static class StopLine {

		@Attribute(name = "Id", required = false)
		private int id;

		@Attribute(name = "IdStop", required = false)
		private int stopId;

		@Attribute(name = "OrderPath_I", required = false)
		private int pathOrderGoing;

		@Attribute(name = "OrderPath_V", required = false)
		private int orderPathReturn;

		@Attribute(name = "ZoneId", required = false)
		private int operatorZoneId;

		public int getOperatorZoneId() {
			return operatorZoneId;
		}

		public int getPathOrderGoing() {
			return pathOrderGoing;
		}

		public int getOrderPathReturn() {
			return orderPathReturn;
		}

		public int getId() {
			return id;
		}

		public int getStopId() {
			return stopId;
		}

	}

	/**
	 * Unlike ContactsResponse.ContactGroup, this class maps no operator id, though it reads the
	 * same shared Contact type inline.
	 */
	@Root(name = "ContactGroup", strict = false)
	public static class ContactGroup {

		@Attribute(name = "IdCIC", required = false)
		private int cicId;

		@Attribute(name = "Name", required = false)
		private String name;

		@Attribute(name = "Id", required = false)
		private int id;

		@ElementList(name = "Contacts", inline = true, required = false)
		List<ResponseObjects.Contact> contactList;

		public int getCicId() {
			return cicId;
		}

		public String getName() {
			return name;
		}

		public int getId() {
			return id;
		}

		public List<ResponseObjects.Contact> getContactList() {
			return contactList;
		}
	}
}
