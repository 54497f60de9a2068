/*
 * Represents a bus stop as an ORMLite table row, an Android Parcelable and a sortable item for
 * name or distance lists. Persisted columns hold coordinates, names, foreign links to zone and
 * administrative areas, and a ", "-joined string of line ids; save, update, delete and isSaved
 * pass the stop to the Data singleton. Distance work rests on shared mutable state:
 * currentLocation must be set, through setCurrentLocation or computeDistanceToLocation, before
 * computeDistance or compareTo run, and distance is filled only by the compute methods. Line ids
 * live both in an in-memory list and in the persisted string, which
 * updateUniqueLineCompanyIdListString rebuilds from the list.
 */
package pt.beware.buscore.domain;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.services.serverresponse.ResponseObjects;
import pt.beware.buscore.utils.Utils;

@DatabaseTable(tableName = "Stop")
public class Stop implements Comparable, Parcelable {

    public static final String TABLE_NAME = "Stop";
    public static final String ID = "id";
    public static final String ZONE_ID = "zoneId";
    public static final String NAME = "name";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String STOP_CODE_NAME = "codName";
    public static final String STOP_DISPLAY_NAME = "displayName";
    public static final String STOP_OBSERVATION = "observation";
    public static final String ZONE = "zone";
    public static final String DISTRITO = "distrito";
    public static final String CONCELHO = "concelho";
    public static final String FREGUESIA = "freguesia";
    public static final String STOP_LINES = "stop_lines";
    public static final String IS_OPERATOR_STOP = "isOperatorStop";
    public static final String UNIQUE_LINE_COMPANY_ID_NO_VARIANTS = "uniqueLineCompanyIdNoVariants";

    /**
     * Built lazily from latitude and longitude by getStopLocation and then cached, so latitude or
     * longitude set after the first call do not change it.
     */
    private Location stopLocation;
    /**
     * Reference point for distance calculations; not persisted or parceled and null until a setter
     * or computeDistanceToLocation assigns it.
     */
    private Location currentLocation;
    /**
     * Primary key; equals and hashCode use only this value.
     */
    @DatabaseField(columnName = ID, id = true)
    private int id;
    @DatabaseField(columnName = ZONE_ID)
    private int zoneId;
    @DatabaseField(columnName = NAME)
    private String stopName;
    @DatabaseField(columnName = LATITUDE)
    private double latitude;
    @DatabaseField(columnName = LONGITUDE)
    private double longitude;
    @DatabaseField(columnName = STOP_CODE_NAME)
    private String codName;
    @DatabaseField(columnName = STOP_DISPLAY_NAME)
    private String displayName;
    @DatabaseField(columnName = STOP_OBSERVATION)
    private String observation;
    /**
     * Auto refresh to one level means loading a Stop also loads the referenced zone row, but not
     * that row's own foreign fields; the three area fields below follow the same rule.
     */
    @DatabaseField(columnName = ZONE, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private OperatorZone zone;
    @DatabaseField(columnName = DISTRITO, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private Distrito distrito;
    @DatabaseField(columnName = CONCELHO, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private Concelho concelho;
    @DatabaseField(columnName = FREGUESIA, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private Freguesia freguesia;
    /**
     * Lazy foreign collection of StopLine rows that point to this stop, so rows are fetched only
     * when it is iterated. Constructors other than the copy constructor leave it null.
     */
    @ForeignCollectionField(columnName = STOP_LINES, eager = false)
    private Collection<StopLine> stopLineCollection;
    @DatabaseField(columnName = IS_OPERATOR_STOP)
    private boolean operatorStop = false;
    /**
     * Persisted form of the line ids, joined with ", ".
     */
    @DatabaseField(columnName = UNIQUE_LINE_COMPANY_ID_NO_VARIANTS)
    private String uniqueLineCompanyIdListString;
    /**
     * Meters from currentLocation, as returned by Location.distanceTo; not persisted and 0 until a
     * compute method runs.
     */
    private double distance;
    /**
     * In-memory list form of the line ids; not persisted, and sorted in place by its setter and
     * getter.
     */
    private List<String> uniqueLineCompanyIdList;

    public Stop() {
        super();
    }

    /**
     * Shares, rather than copies, the foreign objects and the stop-line collection. The line id
     * string is read from the field directly, so the source's getter, which sorts and rewrites
     * that string, is not triggered; distance, both locations and the id list are not carried
     * over.
     */
    public Stop(Stop stop) {
        this.id = stop.getId();
        this.zoneId = stop.getZoneId();
        this.stopName = stop.getStopName();
        this.latitude = stop.getLatitude();
        this.longitude = stop.getLongitude();
        this.codName = stop.getCodName();
        this.observation = stop.getObservation();
        this.displayName = stop.getDisplayName();
        this.operatorStop = stop.isOperatorStop();
        this.distrito = stop.getDistrito();
        this.concelho = stop.getConcelho();
        this.freguesia = stop.getFreguesia();
        this.zone = stop.getZone();
        this.uniqueLineCompanyIdListString = stop.uniqueLineCompanyIdListString;
        this.stopLineCollection = stop.getStopLineCollection();
    }

    /**
     * Builds a stop from a server response plus already resolved zone and area objects;
     * displayName, operatorStop and the line id string keep their defaults.
     */
    public Stop(ResponseObjects.Stop stop, OperatorZone operatorZone, Distrito distrito, Concelho concelho, Freguesia freguesia) {
        this.id = stop.getId();
        this.zoneId = stop.getOperatorZoneId();
        this.stopName = stop.getName();
        this.latitude = stop.getLatitude();
        this.longitude = stop.getLongitude();
        this.codName = stop.getCodName();
        this.observation = stop.getObservation();
        this.zone = operatorZone;
        this.distrito = distrito;
        this.concelho = concelho;
        this.freguesia = freguesia;
    }

    public Stop(int id, int zoneId, String stopName, double latitude, double longitude, String codName, String observation, OperatorZone operatorZone, Distrito distrito, Concelho concelho, Freguesia freguesia) {
        this.id = id;
        this.zoneId = zoneId;
        this.stopName = stopName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.codName = codName;
        this.observation = observation;
        this.zone = operatorZone;
        this.distrito = distrito;
        this.concelho = concelho;
        this.freguesia = freguesia;
    }

    /**
     * Reads fields in the order writeToParcel writes them; the nested parcelables use this class's
     * class loader to find their types.
     */
    public Stop(Parcel in) {
        id = in.readInt();
        zoneId = in.readInt();
        stopName = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        codName = in.readString();
        observation = in.readString();
        displayName = in.readString();
        operatorStop = in.readInt() == 1;
        zone = in.readParcelable(getClass().getClassLoader());
        distrito = in.readParcelable(getClass().getClassLoader());
        concelho = in.readParcelable(getClass().getClassLoader());
        freguesia = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<Stop> CREATOR = new Parcelable.Creator<Stop>() {
        public Stop createFromParcel(Parcel in) {
            return new Stop(in);
        }

        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };

    /**
     * Only these fields travel, so distance, both locations, the line id list and string, and the
     * stop-line collection come back unset on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.zoneId);
        dest.writeString(this.stopName);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.codName);
        dest.writeString(this.observation);
        dest.writeString(this.displayName);
        dest.writeByte((byte) (this.operatorStop ? 1 : 0));
        dest.writeParcelable(this.zone, flags);
        dest.writeParcelable(this.distrito, flags);
        dest.writeParcelable(this.concelho, flags);
        dest.writeParcelable(this.freguesia, flags);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    /**
     * Logs the stop, then inserts it through the Data singleton.
     */
    public void save() {
        Utils.print("Saving stop " + id + ": " + stopName);
        Data.getInstance().createStop(this);
    }

    public void update() {
        Data.getInstance().updateStop(this);
    }

    public void delete() {
        Data.getInstance().deleteStop(this);
    }

    /**
     * Asks the Data singleton on each call rather than caching the answer.
     */
    public boolean isSaved() {
        return Data.getInstance().stopExistsInDatabase(this);
    }

    public Location getStopLocation() {
        if (stopLocation == null) {
            stopLocation = new Location("");
            stopLocation.setLatitude(latitude);
            stopLocation.setLongitude(longitude);
        }
        return stopLocation;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setCodName(String codName) {
        this.codName = codName;
    }

    public String getCodName() {
        return codName;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getObservation() {
        return observation;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    public OperatorZone getZone() {
        return zone;
    }

    public void setZone(OperatorZone zone) {
        this.zone = zone;
    }

    public Distrito getDistrito() {
        return distrito;
    }

    public void setDistrito(Distrito distrito) {
        this.distrito = distrito;
    }

    public Concelho getConcelho() {
        return concelho;
    }

    public void setConcelho(Concelho concelho) {
        this.concelho = concelho;
    }

    public Freguesia getFreguesia() {
        return freguesia;
    }

    public void setFreguesia(Freguesia freguesia) {
        this.freguesia = freguesia;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isOperatorStop() {
        return operatorStop;
    }

    public void setOperatorStop(boolean operatorStop) {
        this.operatorStop = operatorStop;
    }

    public Collection<StopLine> getStopLineCollection() {
        return stopLineCollection;
    }

    /**
     * Compares this stop's stored distance with the other stop's distance measured fresh from this
     * stop's currentLocation, so this stop must have run a compute method first. Example:
     * this.distance 120 and the other stop 80 m away gives a positive result, placing this stop
     * after it.
     */
    @Override
    public int compareTo(Object object) {
        Stop stop = (Stop) object;
        Double otherStopDistance = (double) stop.getStopLocation().distanceTo(currentLocation);
        return Double.valueOf(distance).compareTo(otherStopDistance);
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    /**
     * Dereferences currentLocation, so it throws NullPointerException unless setCurrentLocation or
     * computeDistanceToLocation ran before.
     */
    public void computeDistance() {
        distance = currentLocation.distanceTo(getStopLocation());
    }

    /**
     * Stores the location as well, so a later compareTo measures from the same point.
     */
    public void computeDistanceToLocation(Location location) {
        currentLocation = location;
        distance = currentLocation.distanceTo(getStopLocation());
    }

    /**
     * Copies stopName into displayName and writes the row through update; the variant below
     * changes only the in-memory object.
     */
    public void configureDisplayName() {
        this.setDisplayName(this.getStopName());
        this.update();
    }

    public void configureDisplayNameWithoutSaving() {
        this.setDisplayName(this.getStopName());
    }

    /**
     * Sorts the given list in place by integer value before keeping a reference to it, so the
     * caller's list is reordered too. Every entry must parse as an int or Integer.parseInt throws
     * NumberFormatException. Example: ["10", "2"] becomes ["2", "10"], where plain string order
     * would keep "10" first.
     */
    public void setUniqueLineCompanyIdList(List<String> uniqueLineCompanyIdList) {
        if (uniqueLineCompanyIdList != null && uniqueLineCompanyIdList.size() > 0) {
            Collections.sort(uniqueLineCompanyIdList, new Comparator<String>() {
                @Override
                public int compare(String line, String anotherLine) {
                    return Integer.parseInt(line) - Integer.parseInt(anotherLine);
                }
            });
        }
        this.uniqueLineCompanyIdList = uniqueLineCompanyIdList;
    }

    /**
     * Re-sorts the held list in place on every call; empty entries sort as 0 instead of failing to
     * parse.
     */
    public List<String> getUniqueLineCompanyIdList() {
        if (uniqueLineCompanyIdList != null && uniqueLineCompanyIdList.size() > 0) {
            Collections.sort(uniqueLineCompanyIdList, new Comparator<String>() {
                @Override
                public int compare(String line, String anotherLine) {
                    int line1 = line.isEmpty() ? 0 : Integer.parseInt(line);
                    int line2 = anotherLine.isEmpty() ? 0 : Integer.parseInt(anotherLine);
                    return line1 - line2;
                }
            });
        }
        return uniqueLineCompanyIdList;
    }

    /**
     * A getter with a side effect: a non-empty string is split on ", ", sorted numerically,
     * rejoined and written back to the field before it is returned. Example: "12, 3" becomes "3,
     * 12". A string that Utils.stringIsNullOrEmpty accepts is returned unchanged.
     */
    public String getUniqueLineCompanyIdListString() {
        if (!Utils.stringIsNullOrEmpty(uniqueLineCompanyIdListString)) {
            ArrayList<String> array = new ArrayList<String>(
                    Arrays.asList(uniqueLineCompanyIdListString.split(", "))
            );
            Collections.sort(array, new Comparator<String>() {
                @Override
                public int compare(String line, String anotherLine) {
                    return Integer.parseInt(line) - Integer.parseInt(anotherLine);
                }
            });
            uniqueLineCompanyIdListString = TextUtils.join(", ", array);
        }
        return uniqueLineCompanyIdListString;
    }

    /**
     * Rebuilds the string from the sorted list, or sets it to "" when the list is null or empty;
     * this changes memory only, and update() must follow to persist it.
     */
    public void updateUniqueLineCompanyIdListString() {
        if (getUniqueLineCompanyIdList() != null && getUniqueLineCompanyIdList().size() != 0) {
            uniqueLineCompanyIdListString = TextUtils.join(", ", getUniqueLineCompanyIdList());
        } else {
            uniqueLineCompanyIdListString = "";
        }
    }

    /**
     * Two stops are equal exactly when their ids match, consistent with hashCode returning the id.
     */
    @Override
    public boolean equals(Object o) {
        boolean sameSame;
        if (o instanceof Stop) {
            Stop that = (Stop) o;
            sameSame = that.getId() == this.getId();
        } else {
            sameSame = false;
        }
        return sameSame;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return stopName;
    }

    /**
     * Orders by stop name, breaking ties by id. Example: two stops named the same with ids 7 and 3
     * put id 3 first. A null name throws NullPointerException.
     */
    public static Comparator<Stop> getComparator() {
        return new Comparator<Stop>() {

            @Override
            public int compare(Stop stop1, Stop stop2) {
                int result;
                if (stop1.getStopName().equals(stop2.getStopName())) {
                    result = stop1.getId() - stop2.getId();
                } else {
                    result = stop1.getStopName().compareTo(stop2.getStopName());
                }
                return result;
            }
        };
    }

    /**
     * When both distances are positive, compares them truncated to whole meters; if either is 0 or
     * the truncated values tie, it falls back to a case-insensitive name comparison. Example:
     * 120.9 and 120.2 both truncate to 120, so the names decide.
     */
    public static Comparator<Stop> getComparatorDistance() {
        return new Comparator<Stop>() {

            @Override
            public int compare(Stop stop1, Stop stop2) {
                int result;
                if (stop1.distance > 0 && stop2.distance > 0) {
                    result = ((int) stop1.distance) - (int) stop2.distance;
                } else {
                    result = 0;
                }
                if (result == 0) {
                    result = stop1.getStopName().compareToIgnoreCase(stop2.getStopName());
                }
                return result;
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
