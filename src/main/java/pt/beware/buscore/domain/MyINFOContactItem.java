/*
 * A single contact entry, such as a phone number, an address or a pair of coordinates, stored
 * through ORMLite under a parent contact group. Its type is kept as the enum's ordinal, and the
 * getter maps it back. When the title is empty, the value stands in for it.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import pt.beware.buscore.data.Data;

@DatabaseTable(tableName = MyINFOContactItem.TABLE_NAME)
public class MyINFOContactItem {
	public static final String TABLE_NAME = "MyINFOContactItem";
	
	public static final String GENERATED_ID = "generatedId";
	public static final String ID 	= "id";
	public static final String CONTACT = "parent";
	public static final String TYPE	= "contactType";
	public static final String TITLE 	= "title";
	public static final String VALUE = "value";
	public static final String NOTES = "notes";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	
	/**
	 * Stored by ordinal, so reordering these constants or putting a new one in the middle changes
	 * the meaning of rows already saved.
	 */
	public enum CONTACT_TYPE{
		ADDRESS, PHONE, EMAIL, FAX, OTHER, COORDINATES, LINK
	}
	
	@DatabaseField(columnName = GENERATED_ID, generatedId = true)
	private int genId;
	
	@DatabaseField(columnName = ID)
	private int id;
	
	/**
	 * Ordinal of CONTACT_TYPE, set and read only through the enum.
	 */
	@DatabaseField(columnName = TYPE)
	private int contactType;

	@DatabaseField(columnName = TITLE, canBeNull = true)
	private String title;

	@DatabaseField(columnName = VALUE, canBeNull = true)
	private String value;
	
	@DatabaseField(columnName = NOTES, canBeNull = true)
	private String notes;

	@DatabaseField(columnName = LATITUDE)
	private float latitude;

	@DatabaseField(columnName = LONGITUDE)
	private float longitude;
	
	/**
	 * Because foreignAutoRefresh is false, a loaded item's parent has only its id filled in until
	 * it is refreshed.
	 */
	@DatabaseField(columnName = CONTACT, foreign=true, foreignAutoRefresh=false)
	private MyINFOContact parent;
	
	/**
	 * For text contacts; latitude and longitude stay 0.
	 */
	public MyINFOContactItem(int id, CONTACT_TYPE type, String value, String title) {
		super();
		this.id  		= id;
		contactType 	= type.ordinal();
		this.value 		= value;
		this.title 		= title;
	}
	
	public MyINFOContactItem() {
	}

	public MyINFOContactItem(int id, CONTACT_TYPE type, String value, String title, String notes) {
		this(id, type, value, title);
		setNotes(notes);
	}

	/**
	 * For coordinate contacts; value stays null, so getTitle returns null when no title is given.
	 */
	public MyINFOContactItem(int id, CONTACT_TYPE type, float latitude, float longitude, String title, String notes) {
		super();
		this.id = id;
		setTitle(title);
		setNotes(notes);
		setLatitude(latitude);
		setLongitude(longitude);
		setContactType(type);
		setNotes(notes);
	}

	public int getId() {
		return id;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void save(){
		Data.getInstance().createOrUpdateMyINFOContactItem(this);
	}
	
	public CONTACT_TYPE getContactType() {
		// A stored number outside 0..6 throws ArrayIndexOutOfBoundsException.
		return CONTACT_TYPE.values()[contactType];
	}

	public void setContactType(CONTACT_TYPE type) {
		contactType = type.ordinal();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * With a null or empty title it returns the value; for title "" and value "x" the result is
	 * "x".
	 */
	public String getTitle() {
		if(title != null && !title.equals(""))
			return title;
		else
			return this.getValue();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public MyINFOContact getParent() {
		return parent;
	}

	public void setParent(MyINFOContact parent) {
		this.parent = parent;
	}
}
