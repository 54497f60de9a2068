/*
 * Groups the element types shared by several Simple XML responses: zones with their stops, stops
 * with location and administrative ids, contacts, and stop times. The outer class only namespaces
 * them. NetworkResponse, DestinationsByOriginResponse, StopOriginsResponse, ContactsResponse and
 * NextStopTimesResponse all deserialize into these classes, so changing an attribute name here
 * alters every one of those responses. Every type is lenient: unknown content is ignored, and any
 * missing attribute yields 0, 0.0, false or null.
 */
package pt.beware.buscore.services.serverresponse;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class ResponseObjects {

	@Root(name = "OperatorZone", strict = false)
	public static class OperatorZone {

		@Attribute(name = "Id", required = false)
		private int id;

		@Attribute(name = "Name", required = false)
		private String name;

		/**
		 * This is a wrapped Stops list and is null when the zone element has none.
		 */
		@ElementList(name = "Stops", required = false)
		private List<Stop> stopList;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public List<Stop> getStopList() {
			return stopList;
		}

	}

	@Root(name = "Stop", strict = false)
	public static class Stop {

		@Attribute(name = "Id", required = false)
		private int id;

		@Attribute(name = "Name", required = false)
		private String name;

		@Attribute(name = "CodName", required = false)
		private String codName;

		/**
		 * Zone, county, district and parish ids are plain ints, not object references. Resolving
		 * them means searching matching lists such as those in NetworkResponse.Network, and an
		 * absent attribute also yields 0.
		 */
		@Attribute(name = "IdZona", required = false)
		private int operatorZoneId;

		/**
		 * IdCounty feeds distritoId and IdDistrict feeds concelhoId, matching how NetworkResponse
		 * reads County as Distrito and Districts as Concelho.
		 */
		@Attribute(name = "IdCounty", required = false)
		private int distritoId;

		@Attribute(name = "IdDistrict", required = false)
		private int concelhoId;

		@Attribute(name = "IdParish", required = false)
		private int freguesiaId;

		@Attribute(name = "Observation", required = false)
		private String observation;

		/**
		 * CoordYY is taken as latitude and CoordXX as longitude; swapping them would misplace
		 * every stop.
		 */
		@Attribute(name = "CoordYY", required = false)
		private double latitude;

		@Attribute(name = "CoordXX", required = false)
		private double longitude;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getCodName() {
			return codName;
		}

		public int getOperatorZoneId() {
			return operatorZoneId;
		}

		public int getDistritoId() {
			return distritoId;
		}

		public int getConcelhoId() {
			return concelhoId;
		}

		public int getFreguesiaId() {
			return freguesiaId;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public String getObservation() {
			return observation;
		}

	}

	/**
	 * Read from the contact elements nested in either ContactGroup class. IdContactGroup is kept
	 * as a string, even though group ids elsewhere are ints.
	 */
	@Root(name = "Contacts", strict = false)
	public static class Contact {

		@Attribute(name = "Description", required = false)
		private String description;

		@Attribute(name = "Id", required = false)
		private int id;

		@Attribute(name = "Alias", required = false)
		private String alias;

		@Attribute(name = "Type", required = false)
		private String type;

		@Attribute(name = "IdContactGroup", required = false)
		private String contactGroupId;

		public int getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public String getDescription() {
			return description;
		}

		public String getAlias() {
			return alias;
		}

		public String getContactGroupId() {
			return contactGroupId;
		}
	}

	/**
	 * Ties line, stop and stop-line ids to a season and a day type, plus vehicle fields read from
	 * the Vehicle attributes.
	 */
	@Root(name = "Stoptimes", strict = false)
	public static class StopTime {

		@Attribute(name = "Id", required = false)
		private int id;

		@Attribute(name = "IdStopLine", required = false)
		private int stopLineId;

		@Attribute(name = "IdSeason", required = false)
		private int seasonId;

		@Attribute(name = "IdDaytype", required = false)
		private int daytypeId;

		/**
		 * PlannedHour and Hour are both raw strings, and nothing here parses or compares them.
		 */
		@Attribute(name = "PlannedHour", required = false)
		private String plannedHour;

		@Attribute(name = "Hour", required = false)
		private String hour;

		@Attribute(name = "PositionHour", required = false)
		private int hourPosition;

		@Attribute(name = "Day", required = false)
		private int day;

		@Attribute(name = "IdLine", required = false)
		private int lineId;

		@Attribute(name = "IdStop", required = false)
		private int stopId;

		/**
		 * IsGoing and IsReturning are independent flags, both false when absent. Nothing here
		 * requires that exactly one of them be set.
		 */
		@Attribute(name = "IsGoing", required = false)
		private boolean isGoing;

		@Attribute(name = "IsReturning", required = false)
		private boolean isReturning;

		@Attribute(name = "StopDestination", required = false)
		private int stopDestination;

		/**
		 * An absent IsETA reads false and vehicle coordinates read 0.0, so these fields alone
		 * cannot distinguish missing vehicle data from a zero position.
		 */
		@Attribute(name = "IsETA", required = false)
		private boolean isETA;

		@Attribute(name = "VehicleCode", required = false)
		private String vehicleCode;

		@Attribute(name = "VehicleLatitude", required = false)
		private double vehicleLatitude;

		@Attribute(name = "VehicleLongitude", required = false)
		private double vehicleLongitude;

		@Attribute(name = "VehicleStopCode", required = false)
		private String vehicleStopCode;

		@Attribute(name = "VehicleName", required = false)
		private String vehicleName;

		public int getId() {
			return id;
		}

		public int getStopLineId() {
			return stopLineId;
		}

		public int getSeasonId() {
			return seasonId;
		}

		public int getDaytypeId() {
			return daytypeId;
		}

		public String getPlannedHour() {
			return plannedHour;
		}

		public String getHour() {
			return hour;
		}

		public int getHourPosition() {
			return hourPosition;
		}

		public int getDay() {
			return day;
		}

		public int getLineId() {
			return lineId;
		}

		public int getStopId() {
			return stopId;
		}

		public boolean isGoing() {
			return isGoing;
		}

		public boolean isReturning() {
			return isReturning;
		}

		public int getStopDestination() {
			return stopDestination;
		}

		public boolean isETA() {
			return isETA;
		}

		public String getVehicleCode() {
			return vehicleCode;
		}

		public double getVehicleLatitude() {
			return vehicleLatitude;
		}

		public double getVehicleLongitude() {
			return vehicleLongitude;
		}

		public String getVehicleStopCode() {
			return vehicleStopCode;
		}

		public String getVehicleName() {
			return vehicleName;
		}
	}
}
