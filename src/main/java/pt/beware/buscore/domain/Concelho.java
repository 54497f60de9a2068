/*
 * ORMLite table row and Parcelable for one concelho, built from a network record and tied to its
 * Distrito. ORMLite fills the row from the database. The Parcel form carries only the id, name and
 * coordinates, so the distrito and freguesias do not travel with it.
 */
package pt.beware.buscore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

import pt.beware.buscore.services.serverresponse.NetworkResponse;

/**
 * Municipality inside a distrito; holds its freguesias.
 */
@DatabaseTable(tableName = Concelho.TABLE_NAME)
public class Concelho implements Parcelable {
	public static final String TABLE_NAME = "Concelho";
	public static final String ID = "concelhoId";

	@DatabaseField(columnName = ID, id = true)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private double latitude;
	@DatabaseField
	private double longitude;
	/**
	 * Stored as a foreign key. Without auto-refresh, a Concelho loaded by ORMLite gets a Distrito
	 * with only its id filled in.
	 */
	@DatabaseField(foreign = true)
	private Distrito distrito;
	/**
	 * A lazy collection that ORMLite fills on rows it loads, querying the Freguesia rows that
	 * point here. It stays null on objects made by the other constructors.
	 */
	@ForeignCollectionField(eager = false)
	private Collection<Freguesia> freguesias;

	/**
	 * ORMLite needs this no-argument constructor to build rows.
	 */
	public Concelho() {
		super();
	}

	public Concelho(NetworkResponse.Concelho concelho, Distrito distrito) {
		this.id = concelho.getId();
		this.name = concelho.getName();
		this.latitude = concelho.getLatitude();
		this.longitude = concelho.getLongitude();
		this.distrito = distrito;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Collection<Freguesia> getFreguesias() {
		return freguesias;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them: id, name, latitude, longitude.
	 * Changing one side without the other misreads every later field.
	 */
	public Concelho(Parcel in) {
		id = in.readInt();
		name = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Concelho> CREATOR = new Parcelable.Creator<Concelho>() {
		public Concelho createFromParcel(Parcel in) {
			return new Concelho(in);
		}

		public Concelho[] newArray(int size) {
			return new Concelho[size];
		}
	};
}
