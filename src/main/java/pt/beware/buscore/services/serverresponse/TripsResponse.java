/*
 * Maps an XML document whose root element is "response" onto Java objects through Simple XML
 * annotations. A "Trips" element holds Trip entries, and each Trip carries its data as attributes
 * plus an optional SingleLine child and inline lists of notes, stop times and stop hours. Every
 * root has strict=false, so unknown attributes and elements are skipped instead of failing the
 * parse, and every member has required=false, so any of them may be missing. The deserializer
 * fills the fields by reflection, and they are exposed only through getters, with no setters or
 * constructors to keep in step.
 */
package pt.beware.buscore.services.serverresponse;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response",strict = false)
public class TripsResponse {

    /**
     * The entries sit inside a "Trips" wrapper element. The field has no initializer and
     * required=false, so getTripList returns null rather than an empty list when that element is
     * absent, and callers must check for null.
     */
    @ElementList(name = "Trips", required = false)
    private List<Trip> tripList;

    public List<Trip> getTripList() {
        return tripList;
    }




    /**
     * When an attribute is absent, an int field stays 0, the boolean stays false and a String
     * field stays null, so an id of 0 cannot be told apart from a missing one.
     */
    @Root(name = "Trip", strict = false)
    public static class Trip{

        /**
         * The First* and Second* attributes form two parallel groups with the same fields; the
         * company ids are Strings while the other ids are ints, and an int field needs a numeric
         * attribute value for the parse to succeed.
         */
        @Attribute(name = "FirstLineSeasonId", required = false)
        private int firstLineSeasonId;

        @Attribute(name = "SecondLineId", required = false)
        private int secondLineId;

        @Attribute(name = "SecondLineOperatorId", required = false)
        private int secondLineOperatorId;

        @Attribute(name = "FirstLineName", required = false)
        private String firstLineName;

        @Attribute(name = "SecondLineSeasonId", required = false)
        private int secondLineSeasonId;

        @Attribute(name = "OverflowPosition", required = false)
        private int overflowPosition;

        @Attribute(name = "SecondLineCompanyId", required = false)
        private String secondLineCompanyId;

        @Attribute(name = "SecondLineName", required = false)
        private String secondLineName;

        /**
         * Here the XML names differ from the field names: EndTime and EndPlace fill
         * destinationTime and destinationStopName, and StartTime and StartPlace below fill
         * originTime and originStopName. A field can be renamed freely, but changing the name=
         * value breaks the mapping.
         */
        @Attribute(name = "EndTime", required = false)
        private String destinationTime;

        @Attribute(name = "EndPlace", required = false)
        private String destinationStopName;

        /**
         * This is read through hasOverflow(), and an absent attribute reads as false.
         */
        @Attribute(name = "HasOverflow", required = false)
        private boolean hasOverflow;

        @Attribute(name = "Name", required = false)
        private String name;

        @Attribute(name = "StartTime", required = false)
        private String originTime;

        @Attribute(name = "StartPlace", required = false)
        private String originStopName;

        @Attribute(name = "FirstLineId", required = false)
        private int firstLineId;

        @Attribute(name = "FirstLineOperatorId", required = false)
        private int firstLineOperatorId;

        @Attribute(name = "FirstLineCompanyId", required = false)
        private String firstLineCompanyId;

        /**
         * Times and durations are kept as the raw attribute text; this class does no time parsing.
         */
        @Attribute(name = "Duration", required = false)
        private String duration;

        @Attribute(name = "DayTypeIntersectionLabel", required = false)
        private String dayTypeIntersectionLabel;

        @Attribute(name = "SeasonIntersectionId", required = false)
        private String seasonIntersectionId;

        /**
         * This is an optional child element, and it stays null when absent.
         */
        @Element(name = "SingleLine",required = false)
        private SingleLine singleLine;

        /**
         * With inline=true the entries sit directly inside the Trip element with no wrapper
         * element around them, and a Trip with no such entries leaves the field null.
         */
        @ElementList(inline = true,name = "Notes", required = false)
        private List<String> noteList;

        /**
         * Like noteList, this list and stopHourList below are read from entries placed directly
         * inside Trip, and each stays null when no matching entries exist.
         */
        @ElementList(inline = true,name = "Stoptimes", required = false)
        private List<ResponseObjects.StopTime> stopTimeList;

        @ElementList(inline = true,name = "Stophours", required = false)
        private List<StopHour> stopHourList;


        public int getFirstLineSeasonId() {
            return firstLineSeasonId;
        }

        public int getSecondLineId() {
            return secondLineId;
        }

        public int getSecondLineOperatorId() {
            return secondLineOperatorId;
        }

        public String getFirstLineName() {
            return firstLineName;
        }

        public int getSecondLineSeasonId() {
            return secondLineSeasonId;
        }

        public int getOverflowPosition() {
            return overflowPosition;
        }

        public String getSecondLineCompanyId() {
            return secondLineCompanyId;
        }

        public String getSecondLineName() {
            return secondLineName;
        }

        public String getDestinationTime() {
            return destinationTime;
        }

        public String getDestinationStopName() {
            return destinationStopName;
        }

        public boolean hasOverflow() {
            return hasOverflow;
        }

        public String getName() {
            return name;
        }

        public String getOriginTime() {
            return originTime;
        }

        public String getOriginStopName() {
            return originStopName;
        }

        public int getFirstLineId() {
            return firstLineId;
        }

        public int getFirstLineOperatorId() {
            return firstLineOperatorId;
        }

        public String getFirstLineCompanyId() {
            return firstLineCompanyId;
        }

        public String getDuration() {
            return duration;
        }

        public String getDayTypeIntersectionLabel() {
            return dayTypeIntersectionLabel;
        }

        public String getSeasonIntersectionId() {
            return seasonIntersectionId;
        }

        public SingleLine getSingleLine() {
            return singleLine;
        }

        public List<String> getNoteList() {
            return noteList;
        }

        public List<ResponseObjects.StopTime> getStopTimeList() {
            return stopTimeList;
        }

        public List<StopHour> getStopHourList() {
            return stopHourList;
        }
    }



    /**
     * The XML names are remapped: Arrival fills destinationStopName, Depart fills departure and
     * IdOperator fills operatorId. An absent IsCircular reads as false.
     */
    @Root(name = "SingleLine", strict = false)
    public static class SingleLine{

        @Attribute(name = "LineName", required = false)
        private String lineName;

        @Attribute(name = "Arrival", required = false)
        private String destinationStopName;

        @Attribute(name = "IsCircular", required = false)
        private boolean isCircular;

        @Attribute(name = "CompanyId", required = false)
        private String companyId;

        @Attribute(name = "IdOperator", required = false)
        private int operatorId;

        @Attribute(name = "Id", required = false)
        private int id;

        @Attribute(name = "Depart", required = false)
        private String departure;

        @Attribute(name = "Version", required = false)
        private String version;

        /**
         * StopLine declares no fields, so with strict=false its whole content is skipped. This
         * field only shows whether a StopLines element was present (non-null) or absent (null).
         */
        @Element(name = "StopLines",required = false)
        private StopLine stopLine;

        public String getLineName() {
            return lineName;
        }

        public String getDestinationStopName() {
            return destinationStopName;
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

        public String getDeparture() {
            return departure;
        }

        public String getVersion() {
            return version;
        }

        public StopLine getStopLine() {
            return stopLine;
        }
    }


    @Root(name = "StopLines",strict = false)
    public static class StopLine{

    }


    /**
     * Each StopHour holds one stop's id, name and hour as raw text, and IdStop reads 0 when
     * absent.
     */
    @Root(name = "Stophours",strict = false)
    public static class StopHour{

        @Attribute(name = "IdStop",required = false)
        private int stopId;

        @Attribute(name = "Stop",required = false)
        private String stopName;

        @Attribute(name = "Hour",required = false)
        private String hour;

        public String getStopName() {
            return stopName;
        }

        public String getHour() {
            return hour;
        }

        public int getStopId() {
            return stopId;
        }
    }

}
