/*
 * Tracks a local and a server version number for four datasets (categories, stops, schedules and
 * contacts) in one ORMLite row, and reports whether each local copy has caught up. Each isXUpdated
 * check compares one pair, and isUpdated needs all four to pass. The two constructors seed the
 * pairs differently, and save passes the whole object to Data's saveVersions.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import pt.beware.buscore.data.Data;

@DatabaseTable(tableName = "VersionsUpdate")
public class VersionsUpdate {


    /**
     * Primary key; every instance starts at 1 and no setter changes it.
     */
    @DatabaseField(id=true)
    private int id = 1; // a single row is kept, so the id is always 1

    /**
     * Local versions, compared against the server fields below by the isXUpdated checks.
     */
    @DatabaseField
    private int categoriesVersion, stopsVersion, schedulesVersion, contactsVersion;

    /**
     * Versions reported for the server side; a dataset is stale while its server value is above
     * its local one.
     */
    @DatabaseField
    private int serverCategoriesVersion, serverStopsVersion, serverSchedulesVersion, serverContactsVersion;

    /**
     * Local versions start at -1 and server versions at 0, so each check computes 0 <= -1, which
     * is false, and a fresh instance reports every dataset as out of date.
     */
    public VersionsUpdate() {
        setServerStopsVersion(0);
        setServerSchedulesVersion(0);
        setServerCategoriesVersion(0);
        setServerContactsVersion(0);

        setStopsVersion(-1);
        setCategoriesVersion(-1);
        setSchedulesVersion(-1);
        setContactsVersion(-1);
    }

    /**
     * Parameter order is stops, schedules, categories, contacts, which differs from setVersions.
     * With local versions at 0, a dataset counts as updated only when its server value is 0 or
     * less.
     */
    public VersionsUpdate(int serverStopsVersion, int serverSchedulesVersion, int serverCategoriesVersion, int serverContactsVersion){
        setServerStopsVersion(serverStopsVersion);
        setServerSchedulesVersion(serverSchedulesVersion);
        setServerCategoriesVersion(serverCategoriesVersion);
        setServerContactsVersion(serverContactsVersion);

        setStopsVersion(0);
        setCategoriesVersion(0);
        setSchedulesVersion(0);
        setContactsVersion(0);
    }


    // initialize versions
    public void setVersions(int categories, int stops, int schedules, int contacts) {
        // Argument order here is categories, stops, schedules, contacts, so callers must not reuse
        // the constructor's order.
        setCategoriesVersion(categories);
        setStopsVersion(stops);
        setSchedulesVersion(schedules);
        setContactsVersion(contacts);
    }

    public boolean isUpdated() {
        // A single stale dataset makes the whole result false.
        return isCategoriesUpdated() && isStopsUpdated() && isSchedulesUpdated() && isContactsUpdated();
    }


    public boolean isCategoriesUpdated(){
        // Equality counts as updated: server 3 and local 3 gives true, while local 2 gives false.
        return (serverCategoriesVersion <= categoriesVersion);
    }

    public boolean isStopsUpdated(){
        return (serverStopsVersion <= stopsVersion);
    }

    public boolean isSchedulesUpdated(){
        return (serverSchedulesVersion <= schedulesVersion);
    }

    public boolean isContactsUpdated(){
        return (serverContactsVersion <= contactsVersion);
    }


    public int getCategoriesVersion() {
        return categoriesVersion;
    }

    public void setCategoriesVersion(int categoriesVersion) {
        this.categoriesVersion = categoriesVersion;
    }

    public int getStopsVersion() {
        return stopsVersion;
    }

    public void setStopsVersion(int stopsVersion) {
        this.stopsVersion = stopsVersion;
    }

    public int getSchedulesVersion() {
        return schedulesVersion;
    }

    public void setSchedulesVersion(int schedulesVersion) {
        this.schedulesVersion = schedulesVersion;
    }

    public void save() {
        // Persists this object through the Data singleton.
        Data.getInstance().saveVersions(this);
    }

    public int getServerCategoriesVersion() {
        return serverCategoriesVersion;
    }

    public void setServerCategoriesVersion(int serverCategoriesVersion) {
        this.serverCategoriesVersion = serverCategoriesVersion;
    }

    public int getServerStopsVersion() {
        return serverStopsVersion;
    }

    public void setServerStopsVersion(int serverStopsVersion) {
        this.serverStopsVersion = serverStopsVersion;
    }

    public int getServerSchedulesVersion() {
        return serverSchedulesVersion;
    }

    public void setServerSchedulesVersion(int serverSchedulesVersion) {
        this.serverSchedulesVersion = serverSchedulesVersion;
    }

    public int getServerContactsVersion() {
        return serverContactsVersion;
    }

    public void setServerContactsVersion(int serverContactsVersion) {
        this.serverContactsVersion = serverContactsVersion;
    }

    public int getContactsVersion() {
        return contactsVersion;
    }

    public void setContactsVersion(int contactsVersion) {
        this.contactsVersion = contactsVersion;
    }
}
