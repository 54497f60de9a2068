/*
 * Persists each CIC in the cic table with its descriptive fields and two sets of version counters:
 * a local version for stops, schedules, categories, contacts and CICs, and the matching version
 * last reported by the server. The static helpers load the list kept by VersionsManager and find
 * the entry whose id equals the argument's. They change that entry and write the whole list back
 * with saveCICs. updateServerVersions records server versions and adds a zeroed entry when no id
 * matches, while setUpdated copies the server versions into the local ones. needsUpdate and
 * neverDownloaded compare these counters.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import pt.beware.buscore.data.VersionsManager;

@DatabaseTable(tableName = "cic")
public class CIC {

	/**
	 * Holds the text "id", the name of the primary key field below.
	 */
	public static String ID = "id";

	@DatabaseField
	private String name;

	@DatabaseField
	private String imageURL;

	@DatabaseField
	private String description;

	@DatabaseField
	private String descriptionEN;

	@DatabaseField
	private String code;

	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private int stopsVersion;
	@DatabaseField
	private int schedulesVersion;
	@DatabaseField
	private int categoriesVersion;
	@DatabaseField
	private int serverStopsVersion;
	@DatabaseField
	private int serverSchedulesVersion;
	@DatabaseField
	private int serverCategoriesVersion;

	@DatabaseField
	private int serverContactsVersion;
	@DatabaseField
	private int contactsVersion;

	@DatabaseField
	private int serverCICsVersion;

	@DatabaseField
	private int CICsVersion;

	@DatabaseField
	private int operatorID;

	/**
	 * Has no DatabaseField annotation, so ORMLite does not persist it and it lives only on the
	 * object in memory.
	 */
	private boolean toDelete;

	/**
	 * Zeroes eight version counters; the two CICs counters are not set here but keep the int
	 * default of 0.
	 */
	public CIC() {
		categoriesVersion = 0;
		stopsVersion = 0;
		schedulesVersion = 0;
		contactsVersion = 0;

		serverCategoriesVersion = 0;
		serverSchedulesVersion = 0;
		serverStopsVersion = 0;
		serverContactsVersion = 0;
		toDelete = false;

	}

	/**
	 * Leaves every version counter at the int default of 0 and toDelete false.
	 */
	public CIC(int id, int operatorID, String name, String code,
			String imageURL, String description, String descriptionEN) {

		this.id = id;
		this.operatorID = operatorID;
		this.name = name;
		this.code = code;
		this.imageURL = imageURL;
		this.description = description;
		this.descriptionEN = descriptionEN;
	}

	public int getStopsVersion() {
		return stopsVersion;
	}

	public void setStopsVersion(int stopsVersion) {
		this.stopsVersion = stopsVersion;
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

	public int getServerCategoriesVersion() {
		return serverCategoriesVersion;
	}

	public void setServerCategoriesVersion(int serverCategoriesVersion) {
		this.serverCategoriesVersion = serverCategoriesVersion;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getOperatorID() {
		return operatorID;
	}

	public void setOperatorID(int operatorID) {
		this.operatorID = operatorID;
	}

	public int getSchedulesVersion() {
		return schedulesVersion;
	}

	public void setSchedulesVersion(int schedulesVersion) {
		this.schedulesVersion = schedulesVersion;
	}

	public int getCategoriesVersion() {
		return categoriesVersion;
	}

	public void setCategoriesVersion(int categoriesVersion) {
		this.categoriesVersion = categoriesVersion;
	}

	public int getContactsVersion() {
		return contactsVersion;
	}

	public void setContactsVersion(int contactsVersion) {
		this.contactsVersion = contactsVersion;
	}

	public int getServerContactsVersion() {
		return serverContactsVersion;
	}

	public void setServerContactsVersion(int serverContactsVersion) {
		this.serverContactsVersion = serverContactsVersion;
	}

	public int getServerCICsVersion() {
		return serverCICsVersion;
	}

	public void setServerCICsVersion(int serverCICsVersion) {
		this.serverCICsVersion = serverCICsVersion;
	}

	public int getCICsVersion() {
		return CICsVersion;
	}

	public void setCICsVersion(int cICsVersion) {
		CICsVersion = cICsVersion;
	}

	/**
	 * Example: the argument has id 3 and stopsVersion 5. If the list holds id 3 with stopsVersion
	 * 2, only its serverStopsVersion becomes 5, and needsUpdate then returns true. If id 3 is
	 * absent, a new entry with all local versions 0 and serverStopsVersion 5 is appended.
	 */
	public static CIC updateServerVersions(CIC newCIC) {
		List<CIC> list = VersionsManager.getCICs();

		CIC updatedCIC = null;
		// Counts the entries passed before the match, so that list.set writes back at the matched
		// position.
		int index = 0;
		// find cic;

		for (CIC cic : list) {

			if (cic.getId() == newCIC.getId()) {
				updatedCIC = cic;
				break;

			}
			index++;

		}

		if (updatedCIC != null) {

			updatedCIC.setServerCategoriesVersion(newCIC.getCategoriesVersion());

			updatedCIC.setServerSchedulesVersion(newCIC.getSchedulesVersion());

			updatedCIC.setServerStopsVersion(newCIC.getStopsVersion());

			updatedCIC.setServerContactsVersion(newCIC.getContactsVersion());

			// The CICs counter comes from the argument's server field, while the four counters
			// above come from its local fields.
			updatedCIC.setServerCICsVersion(newCIC.getServerCICsVersion());

			// updatedCIC is the same object taken from the list, so this set only stores it at its
			// own position; saveCICs is what persists the change.
			list.set(index, updatedCIC);

			VersionsManager.saveCICs(list);

		} else {
			// The new entry copies only id, code and name from the argument; operatorID, imageURL
			// and both descriptions stay unset.
			updatedCIC = new CIC();

			updatedCIC.setId(newCIC.getId());
			updatedCIC.setCode(newCIC.getCode());
			updatedCIC.setName(newCIC.getName());

			// local versions start at zero
			updatedCIC.setSchedulesVersion(0);

			updatedCIC.setCategoriesVersion(0);

			updatedCIC.setStopsVersion(0);

			updatedCIC.setContactsVersion(0);

			updatedCIC.setCICsVersion(0);

			// Server

			updatedCIC.setServerSchedulesVersion(newCIC.getSchedulesVersion());

			updatedCIC.setServerCategoriesVersion(newCIC.getCategoriesVersion());

			updatedCIC.setServerStopsVersion(newCIC.getStopsVersion());

			updatedCIC.setServerContactsVersion(newCIC.getContactsVersion());

			updatedCIC.setServerCICsVersion(newCIC.getServerCICsVersion());

			list.add(updatedCIC);

			VersionsManager.saveCICs(list);

		}

		return updatedCIC;

	}

	/**
	 * Marks the matched entry as fully downloaded by copying all five server versions into the
	 * local ones, after which needsUpdate returns false. If no entry has the argument's id,
	 * nothing is saved and null is returned.
	 */
	public static CIC setUpdated(CIC newCIC) {

		List<CIC> list = VersionsManager.getCICs();

		CIC updatedCIC = null;
		int index = 0;
		// find cic;

		for (CIC cic : list) {

			if (cic.getId() == newCIC.getId()) {
				updatedCIC = cic;
				break;

			}
			index++;

		}

		if (updatedCIC != null) {
			updatedCIC.setSchedulesVersion(updatedCIC.getServerSchedulesVersion());

			updatedCIC.setCategoriesVersion(updatedCIC.getServerCategoriesVersion());

			updatedCIC.setStopsVersion(updatedCIC.getServerStopsVersion());
			updatedCIC.setContactsVersion(updatedCIC.getServerContactsVersion());

			updatedCIC.setCICsVersion(updatedCIC.getServerCICsVersion());
			list.set(index, updatedCIC);
			VersionsManager.saveCICs(list);
		}

		return updatedCIC;

	}

	/**
	 * Same lookup as setUpdated, but it only raises the CICs counter to its server value and
	 * leaves the other four local versions where they are. Returns null when no id matches.
	 */
	public static CIC setCICsVersion(CIC newCIC) {

		List<CIC> list = VersionsManager.getCICs();

		CIC updatedCIC = null;
		int index = 0;
		// find cic;

		for (CIC cic : list) {

			if (cic.getId() == newCIC.getId()) {
				updatedCIC = cic;
				break;

			}
			index++;

		}

		if (updatedCIC != null) {
			updatedCIC.setCICsVersion(updatedCIC.getServerCICsVersion());

			list.set(index, updatedCIC);
			VersionsManager.saveCICs(list);
		}

		return updatedCIC;

	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	/**
	 * Only schedules, stops and categories are compared. A newer server contacts or CICs version
	 * alone leaves this false, while local stops 2 against server stops 5 makes it true.
	 */
	public boolean needsUpdate() {

		boolean schedulesOutdated = schedulesVersion < serverSchedulesVersion;
		boolean stopsOutdated = stopsVersion < serverStopsVersion;
		boolean categoriesOutdated = categoriesVersion < serverCategoriesVersion;

		return schedulesOutdated || stopsOutdated || categoriesOutdated;
	}

	public boolean neverDownloaded() {

		// True only when all four counters are zero or below. Once any one kind is downloaded, for
		// example contactsVersion 1, this returns false. The CICs counter plays no part.
		return stopsVersion <= 0 && categoriesVersion <= 0
				&& schedulesVersion <= 0 && contactsVersion <= 0;

	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isToDelete() {
		return toDelete;
	}

	public void setToDelete(boolean toDelete) {
		this.toDelete = toDelete;
	}

	public String getDescriptionEN() {
		return descriptionEN;
	}

	public void setDescriptionEN(String descriptionEN) {
		this.descriptionEN = descriptionEN;
	}

}
