/*
 * ORMLite table row and Parcelable for one distrito, the parent of Concelho rows. It is built from
 * a network record or loaded by ORMLite. Its key column is named "id", while its children use
 * their own column names. The Parcel form holds only the id, name and coordinates.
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
 * District, the top level of the origin/destination filter; holds its concelhos.
 */
@DatabaseTable(tableName = Distrito.TABLE_NAME)
public class Distrito implements Parcelable {
	public static final String TABLE_NAME = "Distrito";
	public static final String ID = "id";

	@DatabaseField(columnName = ID, id = true)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private double latitude;
	@DatabaseField
	private double longitude;
	/**
	 * Filled lazily only on rows ORMLite loads, through the distrito foreign field of Concelho. It
	 * stays null after the network and Parcel constructors.
	 */
	@ForeignCollectionField(eager = false)
	private Collection<Concelho> concelhos;

	/**
	 * ORMLite needs this no-argument constructor.
	 */
	public Distrito() {
		super();
	}

	public Distrito(NetworkResponse.Distrito distrito) {
		this.id = distrito.getId();
		this.name = distrito.getName();
		this.latitude = distrito.getLatitude();
		this.longitude = distrito.getLongitude();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Collection<Concelho> getConcelhos() {
		return concelhos;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Must read the fields in the order writeToParcel writes them: id, name, latitude, longitude.
	 */
	public Distrito(Parcel in) {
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

	public static final Parcelable.Creator<Distrito> CREATOR = new Parcelable.Creator<Distrito>() {
		public Distrito createFromParcel(Parcel in) {
			return new Distrito(in);
		}

		public Distrito[] newArray(int size) {
			return new Distrito[size];
		}
	};
}
