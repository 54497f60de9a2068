/*
 * A fare or service zone with an id and name, stored through ORMLite and passed between Android
 * components as a Parcel. Its stops live in two places: a lazy database collection, and a working
 * list that is copied from that collection on first read or built up by addStop. Two zones are
 * equal when their ids match, which lets lists and maps of zones merge copies of the same zone. A
 * Parcel carries only the id and name.
 */
package pt.beware.buscore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.services.serverresponse.ResponseObjects;

@DatabaseTable(tableName=OperatorZone.TABLE_NAME)
public class OperatorZone implements Parcelable{
	public static final String TABLE_NAME = "OperatorZones";
	
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String STOPS = "stops";
	
	@DatabaseField(columnName = ID, id = true)
	private int id;
	
	@DatabaseField(columnName = NAME)
	private String name;
	
	/**
	 * Lazy ORMLite collection of the stops that point at this zone.
	 */
	@ForeignCollectionField(columnName = STOPS, eager  = false)
	private Collection<Stop> stopCollection;
	
	/**
	 * Working list, not stored or parcelled; getStopList fills it from stopCollection, and addStop
	 * appends to it.
	 */
	private List<Stop> stopList;
	
	public OperatorZone() {
		super();
	}
	
	/**
	 * The copy shares stopCollection but starts with no stopList, so its own list is rebuilt from
	 * the same collection when first read.
	 */
	public OperatorZone(OperatorZone zone) {
		super();
		this.id = zone.getId();
		this.name = zone.getName();
		this.stopCollection = zone.getStopCollection();
	}
	
	/**
	 * Built from a server response with no stops attached.
	 */
	public OperatorZone(ResponseObjects.OperatorZone operatorZone) {
		super();
		this.id = operatorZone.getId();
		this.name = operatorZone.getName();
	}

	public OperatorZone(int id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void save(){
		Data.getInstance().createOperatorZone(this);
	}
	
	public void update(){
		Data.getInstance().updateOperatorZone(this);
	}

	public void delete() {
		Data.getInstance().deleteOperatorZone(this);
	}
	
	/**
	 * Reads id and then name, the same order writeToParcel uses.
	 */
	public OperatorZone(Parcel in) {
		id = in.readInt();
		name = in.readString();
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}
	
	public static final Parcelable.Creator<OperatorZone> CREATOR = new Parcelable.Creator<OperatorZone>() {
        @Override
        public OperatorZone createFromParcel(Parcel in) {
            return new OperatorZone(in);
        }

        @Override
        public OperatorZone[] newArray(int size) {
            return new OperatorZone[size];
        }
    };

	public List<Stop> getStopList() {
    	try {
			// Copies only once; later changes to stopCollection are not seen. If both are null it
			// returns null, and any failure while reading the lazy collection is printed and also
			// gives null.
			if(stopList == null && stopCollection != null){
				stopList = new ArrayList<Stop>(stopCollection);
			}
			return stopList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setStopList(List<Stop> stopList) {
		this.stopList = stopList;
	}

	public Collection<Stop> getStopCollection() {
		return stopCollection;
	}

	public void setStopCollection(Collection<Stop> stopCollection) {
		this.stopCollection = stopCollection;
	}
	
	/**
	 * Does not consult stopCollection; a zone that gets addStop before its first getStopList never
	 * takes in the collection's stops.
	 */
	public void addStop(Stop stop){
		if(stopList==null)
			stopList = new ArrayList<Stop>();
		stopList.add(stop);
	}
	
    @Override
    public String toString() {
    	return name;
	}
    
    /**
     * Equality by id only, and hashCode is the id to match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof OperatorZone && ((OperatorZone) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }
}
