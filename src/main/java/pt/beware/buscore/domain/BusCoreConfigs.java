/*
 * Holds a settings row in the BusCoreConfigs table, keyed by id 1 unless setId changes it. It
 * stores the last update time as epoch milliseconds, plus an updated flag. save passes the object
 * to the data layer's create call, and update passes it to its update call.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;

import pt.beware.buscore.data.Data;

@DatabaseTable(tableName = "BusCoreConfigs")
public class BusCoreConfigs{
	
	public static int BUS_CORE_CONFIGS_ID = 1;
	
	@DatabaseField(id=true)
	private int id = BUS_CORE_CONFIGS_ID;
	
	@DatabaseField
	private long lastUpdateDate;
	
	@DatabaseField
	private boolean updated;

	public BusCoreConfigs() {}
	
	public void setLastUpdateDate(Calendar c){
		lastUpdateDate = c.getTimeInMillis();
	}
	
	public Calendar getLastUpdateDate(){
		// Builds a new Calendar on each call. If no date was ever set, the stored 0 gives the
		// epoch start.
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(lastUpdateDate);
		return date;
	}
	
	public void setId(int x){id = x;}
	public int getId(){return id;}
	
	public void save(){
		Data.getInstance().createBusCoreConfigs(this);
	}

	public void update(){
		Data.getInstance().updateBusCoreConfigs(this);
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}
	

}
