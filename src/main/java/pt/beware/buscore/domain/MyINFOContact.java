/*
 * Stores a titled group of contact items through ORMLite. A group is built from a server
 * ContactGroup or from plain values, and it is saved with createOrUpdate through Data. The items
 * are loaded lazily and handed out grouped by their contact type.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.services.serverresponse.NetworkResponse;

@DatabaseTable(tableName = MyINFOContact.TABLE_NAME)
public class MyINFOContact{
	public static final String TABLE_NAME = "MyINFOContact";
	
	public static final String GENERATED_ID = "generatedId";
	public static final String ID	 	= "id";
	public static final String TITLE 	= "title";
	public static final String CONTACTS = "contacts";
	
	/**
	 * genId is the row key the database fills in; id is an ordinary column that holds the group's
	 * own number.
	 */
	@DatabaseField(generatedId = true)
	private int genId;
	
	@DatabaseField(columnName = ID)
	private int id;
	
	@DatabaseField(columnName = TITLE)
	private String title;
	
	/**
	 * Lazy collection of the items whose parent column points at this group; it stays null on
	 * objects built with a constructor.
	 */
	@ForeignCollectionField(columnName = CONTACTS, eager  = false)
	private Collection<MyINFOContactItem> contacts;
	
	public int getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void save(){
		Data.getInstance().createOrUpdateMyINFOContact(this);
	}
	
	public MyINFOContact() {
		super();
	}
	
	public MyINFOContact(int id, String title) {
		super();
		this.id = id;
		this.title = title;
	}

	public MyINFOContact(NetworkResponse.ContactGroup contactGroup) {
		super();
		this.id = contactGroup.getId();
		this.title = contactGroup.getName();
	}

	/**
	 * Keeps the items in iteration order within each type; PHONE, EMAIL, PHONE gives {PHONE:
	 * [first, third], EMAIL: [second]}. With no loaded collection the map is empty.
	 */
	public HashMap<MyINFOContactItem.CONTACT_TYPE, ArrayList<MyINFOContactItem>> getContacts() {
		HashMap<MyINFOContactItem.CONTACT_TYPE, ArrayList<MyINFOContactItem>> result = new HashMap<>();
		if(contacts == null){
			return result;
		}else{
			for (MyINFOContactItem currItem : contacts) {
				if(result.containsKey(currItem.getContactType())){
					//exists key, add item
					result.get(currItem.getContactType()).add(currItem);
				}else{
					//create key and add item
					ArrayList<MyINFOContactItem> temp = new ArrayList<>();
					temp.add(currItem);
					result.put(currItem.getContactType(), temp);
				}
			}
		}
		return result;
	}

}
