/*
 * ORMLite table row and Parcelable for one freguesia, linked to its Concelho by a foreign key. It
 * is built from a network record or loaded by ORMLite. The Parcel form carries only the id, name
 * and coordinates, so the concelho is null after unparcelling.
 */
package pt.beware.buscore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import pt.beware.buscore.services.serverresponse.NetworkResponse;

/**
 * Parish inside a concelho, the finest level of the origin/destination filter.
 */
@DatabaseTable(tableName = Freguesia.TABLE_NAME)
public class Freguesia implements Parcelable {
	public static final String TABLE_NAME = "Freguesia";
	public static final String ID = "freguesiaId";

	@DatabaseField(columnName = ID, id = true)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private double latitude;
	@DatabaseField
	private double longitude;
	/**
	 * Without auto-refresh, a loaded row's Concelho has only its id set. This link is what
	 * Concelho's freguesias collection queries on.
	 */
	@DatabaseField(foreign = true)
	private Concelho concelho;

	/**
	 * ORMLite needs this no-argument constructor.
	 */
	public Freguesia() {
		super();
	}

	public Freguesia(NetworkResponse.Freguesia freguesia, Concelho concelho) {
		this.id = freguesia.getId();
		this.name = freguesia.getName();
		this.latitude = freguesia.getLatitude();
		this.longitude = freguesia.getLongitude();
		this.concelho = concelho;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Reads in the write order of writeToParcel: id, name, latitude, longitude.
	 */
	public Freguesia(Parcel in) {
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

	public static final Parcelable.Creator<Freguesia> CREATOR = new Parcelable.Creator<Freguesia>() {
		public Freguesia createFromParcel(Parcel in) {
			return new Freguesia(in);
		}

		public Freguesia[] newArray(int size) {
			return new Freguesia[size];
		}
	};
}
