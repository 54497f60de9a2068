/*
 * Represents a bus line as a database row, read and written through ORMLite, and as an Android
 * Parcel. Its stops for each direction are not read from its own rows. They come from a shared
 * cache keyed by the line id and the direction, and each stop is then swapped for the shared
 * instance with the same id. Zones are found the same way, through the shared zone map or through
 * Data. Saving, updating and deleting are passed to the Data singleton. Two orders are on offer:
 * compareTo sorts by the text of companyId, and getComparator sorts by the digits inside it.
 */
package pt.beware.buscore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.utils.Utils;

@DatabaseTable(tableName=Line.TABLE_NAME)
public class Line implements Comparable<Line>, Cloneable, Parcelable{
	public static final String TABLE_NAME = "Line";
	
	public static final String OPERATOR_ID = "operatorId";
	public static final String COMPANY_ID = "CompanyId";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String RETURNNAME = "returnName";
	public static final String HAS_RETURN = "hasReturn";
	public static final String VERSION = "version";
	
	@DatabaseField(columnName = OPERATOR_ID)
	private int operatorId;

	@DatabaseField(columnName = COMPANY_ID)
	private String companyId;

	/**
	 * id = true makes this the primary key, so rows are matched by id when updating or deleting.
	 */
	@DatabaseField(columnName = ID, id = true)
	private int id;
	
	@DatabaseField(columnName = NAME)
	private String name;
	
	@DatabaseField(columnName = RETURNNAME)
	private String returnName;
	
	@DatabaseField(columnName = HAS_RETURN)
	private boolean hasReturn;
	
	@DatabaseField(columnName = VERSION)
	private long version;
	
	/**
	 * This field has no annotation, so it is never stored, and writeToParcel does not carry it
	 * either; a loaded or unparcelled Line always starts with false.
	 */
	private boolean isReturn = false;
	
	public static final String STOP_LINE_COLLECTION = "stopLines";
	/**
	 * With eager = false, ORMLite gives a lazy collection that queries the database each time it
	 * is iterated.
	 */
	@ForeignCollectionField(columnName = STOP_LINE_COLLECTION, eager  = false)
	private Collection<StopLine> stopLineCollection;
	
	/**
	 * Cache for getOperatorZonesSorted. It is null until the first call and is never stored or
	 * parcelled.
	 */
	private Map<Integer, OperatorZone> operatorZoneMap = null;
	
	public Line() {
		super();
	}
		
	public Line(int operatorId, String companyId, int id,String name, long version, String returnName) {
		super();
		this.operatorId = operatorId;
		this.companyId = companyId;
		this.id = id;
		// Only the constructors capitalise the names; setName and setReturnName store the text as
		// given.
		this.name = Utils.capitalizeFirstLetter(name);
		this.returnName = Utils.capitalizeFirstLetter(returnName);
		this.version = version;
	}
	
	/**
	 * Reads fields in the exact order writeToParcel writes them; any change to one must be made to
	 * the other.
	 */
	protected Line(Parcel in) {
		operatorId = in.readInt();
		// Any non-zero byte means true, matching the 0x01/0x00 written for hasReturn.
		hasReturn = in.readByte() != 0x00;
		companyId = in.readString();
		id = in.readInt();
		name = in.readString();
		returnName = in.readString();
		version = in.readLong();
		id = in.readInt();
	}
	
	public Line(Line line) {
		Utils.print(line.toString());
		this.id = line.getId();
		this.companyId = line.getCompanyId();
		this.hasReturn = line.hasReturn();
		this.operatorId = line.getOperatorId();
		this.name = Utils.capitalizeFirstLetter(line.getName());
		this.returnName = Utils.capitalizeFirstLetter(line.getReturnName());
		this.version = line.getVersion();
		// Starts empty and holds one new StopLine for each of the source's, each pointing at this
		// copy.
		this.stopLineCollection = new HashSet<>();
		// The source must have a non-null stopLineCollection, or this loop throws
		// NullPointerException.
		for (StopLine stopLine : line.stopLineCollection) {
			StopLine stopLineCopy = new StopLine(stopLine);
			stopLineCopy.setLine(this);
			// Replaces the copied stop with the instance in the shared map that has the same id,
			// so the copy points at the shared Stop rather than the source's.
			stopLineCopy.setStop(SharedObjects.getInstance().getAllStopsMap().get(stopLine.getStop().getId()));
			this.stopLineCollection.add(stopLineCopy);
		}
	}

	public int getOperatorId() {
		return operatorId;
	}
	public void setOperatorId(int operatorId) {
		this.operatorId = operatorId;
	}
	public void setCompanyId(String companyId) {
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getReturnName() {
		return returnName;
	}
	public void setReturnName(String returnName) {
		this.returnName = returnName;
	}
	public boolean isReturn() {
		return isReturn;
	}
	public void setIsReturn(boolean isReturn) {
		this.isReturn = isReturn;
	}
	/**
	 * @return all stops in this line
	 */
	public Collection<StopLine> getStopLineCollection() {
		return stopLineCollection;
	}
	public void setStopLineCollection(Collection<StopLine> stopLineCollection) {
		this.stopLineCollection = stopLineCollection;
	}

	/**
	 * @param isReturn
	 * @return all stops for a specific route
	 */
	public List<StopLine> getStopLines(boolean isReturn){
		// For example, a line with id 42 asked for its return route uses the key "42|true".
		final String key = id+"|"+isReturn;
		return SharedObjects.getInstance().getStopLinesByLineMap().get(key);
	};
	
	/**
	 * Empty if no stop lines are cached for this key, since getStopLines can return null; stops
	 * absent from the shared map are skipped.
	 */
	public List<Stop> getStops(boolean isReturn){
		ArrayList<Stop> stopList = new ArrayList<Stop>();
		if(getStopLines(isReturn) == null)
			return stopList;
		for (StopLine stopLine : getStopLines(isReturn)) {
			// Looks the stop up by id so the caller gets the shared instance; a stop line whose
			// stop is not in the map adds nothing.
			Stop stop = SharedObjects.getInstance().getAllStopsMap().get(stopLine.getStop().getId());
			if(stop != null)
				stopList.add(stop);
		}
		return stopList;
	}
	
	/**
	 * Groups back-to-back stops of the same zone into one entry, in stop-line order. A zone that
	 * comes back after another zone gets a new entry, so zones A, A, B, A give [A with 2 stops, B
	 * with 1, A with 1].
	 */
	public List<OperatorZone> getZones(boolean isReturn){
		ArrayList<OperatorZone> list = new ArrayList<>();
		if(getStopLines(isReturn) != null)
			for (StopLine stopLine : getStopLines(isReturn)) {
				Stop stop = SharedObjects.getInstance().getAllStopsMap().get(stopLine.getStop().getId());
				if(stop != null){
					// Works on a copy, so the stops added here do not go into the shared zone's
					// own list.
					OperatorZone op = new OperatorZone(SharedObjects.getInstance().getAllZonesMap().get(stop.getZone().getId()));
					// OperatorZone.equals compares ids only, so this asks whether the previous
					// entry is the same zone.
					if(list.isEmpty() || !list.get(list.size()-1).equals(op))
					{
						// The copy's list is filled from the zone's stop collection the first time
						// it is read, so it is cleared before it takes the first stop of this run.
						op.getStopList().clear();
						op.addStop(stop);
						list.add(op);
					}else{
						// The stop joins the run's entry, the last in the list.
						list.get(list.size()-1).addStop(stop);
					}
				}
			}
		return list;
	}
	
	/**
	 * Unlike getZones, each zone appears once here, sorted by name.
	 */
	public List<OperatorZone> getOperatorZonesSorted(boolean isReturn){
		// The map is built only on the first call, from the direction passed then, and later calls
		// reuse it.
		if(operatorZoneMap == null)
		{
			operatorZoneMap = new HashMap<>();
			if(getStopLines(isReturn) != null)
				for (StopLine stopLine : getStopLines(isReturn)) {
					Stop stop = SharedObjects.getInstance().getAllStopsMap().get(stopLine.getStop().getId());
					if(stop != null){
						Utils.print("Showing stop: "+stop.getStopName());
						final OperatorZone operatorZone = Data.getInstance().getOperatorZoneByID(stop.getZoneId());
						// Keyed by zone id, so later stops in a zone already seen just overwrite
						// that zone's entry.
						operatorZoneMap.put(operatorZone.getId(), operatorZone);
					}
				}
		}
		
		final ArrayList<OperatorZone> newList = new ArrayList<>(operatorZoneMap.values());
		// String.compareTo is case-sensitive, so upper-case names sort before lower-case ones.
		Collections.sort(newList,(o1, o2) -> o1.getName().compareTo(o2.getName()));
		return newList;
	}
	
	private class sortStops implements Comparator{
		boolean volta = false;
		public sortStops(boolean _volta){
			volta = _volta;
		}
		@Override
		public int compare(Object o1, Object o2) {
			StopLine stopLine1 = (StopLine) o1;
			StopLine stopLine2 = (StopLine) o2;
			// Ascending by orderPath; for 3 and 7 it gives -4, so the stop line with 3 comes
			// first.
			return stopLine1.getOrderPath() - stopLine2.getOrderPath();
		}

	}
	
	public void save(){
		Data.getInstance().createLine(this);
	}
	
	public void update(){
		Data.getInstance().updateLine(this);
	}
	
	public void delete(){
		Data.getInstance().deleteLine(this);
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setHasReturn(boolean hasReturn) {
		this.hasReturn = hasReturn;
	}

	public boolean hasReturn() {
		return hasReturn;
	}

	public long getVersion() {
		return version;
	}
	
	/**
	 * Treats version as milliseconds since the epoch.
	 */
	public Calendar getVersionCalendar(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(version);
		return calendar;
	}

	public void setVersion(Calendar calendar) {
		this.version = calendar.getTimeInMillis();
	}
	
	/**
	 * Numeric order on the digits of companyId, unlike compareTo. For "L9" and "L12" it gives 9 -
	 * 12 = -3, so L9 comes first, while compareTo puts "L12" first.
	 */
	public static Comparator<Line> getComparator(){
		return new Comparator<Line>(){
			@Override
			public int compare(Line o1, Line o2) {
				return extractInt(o1.getCompanyId()) - extractInt(o2.getCompanyId());
			}
		};
	}
	private static int extractInt(String s) {
	    // Drops every non-digit, so "A1B2" becomes "12". A run of digits too big for an int makes
	    // parseInt throw NumberFormatException.
	    String num = s.replaceAll("\\D", "");
	    // return 0 if no digits found
	    return num.isEmpty() ? 0 : Integer.parseInt(num);
	}
	
	@Override
	public int compareTo(Line o) {
		// Plain text order on companyId; it throws if either companyId is null.
		return getCompanyId().compareTo(o.getCompanyId());
	}
	
	@Override
	public String toString() {
		return getCompanyId()+" - "+getName();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so the clone shares stopLineCollection and operatorZoneMap with
		// the original.
		return super.clone();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Stop lines, isReturn and the zone cache are not written, so an unparcelled Line has none
		// of them.
		dest.writeInt(operatorId);
		dest.writeByte((byte) (hasReturn ? 0x01 : 0x00));
		dest.writeString(companyId);
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(returnName);
		dest.writeLong(version);
		dest.writeInt(id);
	}

	/**
	 * Android needs this static CREATOR to rebuild a Line from a Parcel.
	 */
	public static final Parcelable.Creator<Line> CREATOR = new Parcelable.Creator<Line>() {
        @Override
        public Line createFromParcel(Parcel in) {
            return new Line(in);
        }

        @Override
        public Line[] newArray(int size) {
            return new Line[size];
        }
    };
}
