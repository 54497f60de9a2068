/*
 * Gives the rest of the app one shared entry point to stored data. It is a lazily built singleton
 * that owns one DatabaseHelper and forwards almost every call to it. Favorite calls go instead to
 * FavoritesManager's static methods, which keep favorites through SPManager rather than in the
 * database. When the profile uses CICs, the helper is opened for a specific CIC, so the same calls
 * read and write that CIC's data. Either init overload replaces the shared instance, so every
 * later getInstance call, and every stop, zone and line lookup FavoritesManager makes, works
 * against the newly chosen database.
 */
package pt.beware.buscore.data;

import java.util.List;

import pt.beware.buscore.BusCore;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.BusCoreConfigs;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Concelho;
import pt.beware.buscore.domain.Distrito;
import pt.beware.buscore.domain.Favorite;
import pt.beware.buscore.domain.Freguesia;
import pt.beware.buscore.domain.InfoCategory;
import pt.beware.buscore.domain.InfoCategoryContent;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.MyINFOContact;
import pt.beware.buscore.domain.MyINFOContactItem;
import pt.beware.buscore.domain.Operator;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopLine;
import pt.beware.buscore.domain.VersionsUpdate;
import pt.beware.buscore.profiles.Config;

public class Data
{
	/**
	 * Stays null until getInstance or an init overload first runs, and is replaced, not reused, on
	 * each init call.
	 */
	private static Data instance;
	/**
	 * Set once in either constructor and never reassigned, so every delegated call on one Data
	 * object reaches the same database.
	 */
	private DatabaseHelper helper;

	public static Data getInstance()
	{
		// Built only on first use; later calls return the existing instance even if SPManager's
		// current CIC has changed since, so switching CIC goes through init(CIC).
		if(instance==null)
		{
			// Profiles with CICs open the database tied to the CIC that SPManager currently
			// reports; otherwise the helper is built from the context alone.
			if (Config.getProfile().hasCICs())
			{
				instance=new Data(BusCore.getInstance(), SPManager.getCurrentCIC());
			}
			else {
				instance=new Data(BusCore.getInstance());
			}
		}

		return instance;
	}

	private DatabaseHelper getHelper()
	{
		return helper;
	}
	
	/**
	 * Replaces the instance with one built without a CIC, whatever the profile says, unlike
	 * getInstance, which checks hasCICs first.
	 */
	public static void init()
	{
		instance=new Data(BusCore.getInstance());
	}
	
	/**
	 * Public constructor: creating a Data directly gives an object separate from the shared
	 * instance, with its own helper.
	 */
	public Data (BusCore context)
	{
		helper=new DatabaseHelper(context);
	}
	
	/**
	 * Replaces the shared instance with one whose helper is built for the given CIC; every
	 * getInstance caller after this sees that CIC's data.
	 */
	public static void init(CIC c)
	{
		instance=new Data(BusCore.getInstance(), c);
	}
	
	public Data (BusCore context, CIC c)
	{
		helper=new DatabaseHelper(context, c);
	}

	/**
	 * Always calls the helper's reset with the flag false; no other call in this class passes a
	 * different value.
	 */
	public void resetDatabase()
	{
		helper.resetDatabase(false);
	}

	/**
	 * Returns the CIC database name the helper reports, which tells callers which database this
	 * instance is bound to.
	 */
	public String getName()
	{
		return getHelper().getCICDBName();
	}

	//BusCoreConfigs methods
	public void createBusCoreConfigs(BusCoreConfigs bcc)
	{
		getHelper().createBusCoreConfigs(bcc);
	}

	public BusCoreConfigs getBusCoreConfigs()
	{
		return getHelper().getBusCoreConfigs();
	}

	public void updateBusCoreConfigs(BusCoreConfigs bcc)
	{
		getHelper().updateBusCoreConfigs(bcc);
	}

	//MyINFO methods
	public void createOrUpdateMyINFOContactItem(MyINFOContactItem mici)
	{
		getHelper().createOrUpdateMyINFOContactItem(mici);
	}
	public void deleteMyINFOContactItem(MyINFOContactItem mici)
	{
		getHelper().deleteMyINFOContactItem(mici);
	}
	public void createOrUpdateMyINFOContact(MyINFOContact mic)
	{
		getHelper().createOrUpdateMyINFOContact(mic);
	}
	public void deleteMyINFOContact(MyINFOContact mic)
	{
		getHelper().deleteMyINFOContact(mic);
	}
	public void saveBulkContactItems(List<MyINFOContactItem> contactItems) {
		getHelper().saveBulkContactItems(contactItems);
	}
	public void saveBulkContacts(List<MyINFOContact> contacts)
	{
		getHelper().saveBulkContacts(contacts);
	}
	//Get all contact items and contacts naively
	public List<MyINFOContactItem> getAllContactItems()
	{
		return getHelper().getAllContactItems();
	}
	public List<MyINFOContact> getAllContacts()
	{
		return getHelper().getAllContacts();
	}
	public void deleteAllContacts()
	{
		getHelper().deleteAllContacts();
	}

	//Operator methods
	public void createOperator(Operator o)
	{
		getHelper().createOperator(o);
	}

	public void updateOperator(Operator o)
	{
		getHelper().updateOperator(o);
	}

	public void deleteOperator(Operator o)
	{
		getHelper().deleteOperator(o);
	}

	public List<Operator> getAllOperators()
	{
		return getHelper().getAllOperators();
	}
	
	public Operator getOperatorByName(String name)
	{
		return getHelper().getOperatorByName(name);
	}

	public Operator getOperatorByID(int id) { return getHelper().getOperatorByID(id); }

	public void saveOperator(Operator operator)
	{
		getHelper().saveOperatorUpdate(operator);
	}

	public void saveVersions(VersionsUpdate versionsUpdate)
	{
		getHelper().saveVersionsUpdate(versionsUpdate);
	}

	public VersionsUpdate getVersionsUpdate()
	{
		return getHelper().getVersionsUpdate();
	}

	//Favorites methods

	public void createFavorite(int originId, int idDestination, int originStopId, int destinationStopId, String idCompanyLine)
	{
		//create the object
		FavoritesManager.createFavorite(originId, idDestination, originStopId, destinationStopId, idCompanyLine);
	}

	/**
	 * Stored order follows list position, because FavoritesManager rewrites each favorite's order
	 * to its index before saving, so the list is passed already arranged.
	 */
	public void saveFavorites(List<Favorite> favorites)
	{
		FavoritesManager.saveFavoritesToSharedPreferences(favorites);
	}

	/**
	 * Matches on all six values, including the CIC id, so the same route saved under two CICs
	 * counts as two separate favorites.
	 */
	public boolean isFavorite(int originId, int idDestination, int originStopId, int destinationStopId, String idCompanyLine, int cic_id)
	{
		return FavoritesManager.isFavorite(originId, idDestination, originStopId, destinationStopId, idCompanyLine, cic_id);
	}

	public void deleteFavorite(Favorite favorite)
	{
		FavoritesManager.deleteFavorite(favorite);
	}

	public void deleteFavorite(int idOrig, int idDest, int stopOrigId, int stopDestId, String idCompanyLine)
	{
		FavoritesManager.deleteFavorite(idOrig, idDest, stopOrigId, stopDestId, idCompanyLine);
	}

	public List<Favorite> getAllFavorites()
	{
		return FavoritesManager.getAllFavorites();
	}

	/**
	 * Removes favorites of the given CIC whose line, zones or stops are no longer found in the
	 * database this instance reads, and returns the removed ones.
	 */
	public List<Favorite> checkAndDeleteFavorites(int cicID){
		return FavoritesManager.checkAndDeleteFavorites(cicID);
	}

	/**
	 * Comes from the database helper, not from the favorites store, unlike the other favorite
	 * methods around it.
	 */
	public List<CIC> getRemainingCICsForFavorites()
	{
		return getHelper().getRemainingCICsForFavorites();
	}

	//OperatorZone methods
	public void createOperatorZone(OperatorZone o)
	{
		getHelper().createOperatorZone(o);
	}	
	public void updateOperatorZone(OperatorZone o)
	{
		getHelper().updateOperatorZone(o);
	}	
	public void deleteOperatorZone(OperatorZone o)
	{
		getHelper().deleteOperatorZone(o);
	}	
	public OperatorZone getOperatorZoneByID(int id)
	{
		return getHelper().getOperatorZoneByID(id);
	}	
	public List<OperatorZone> getOperatorZoneByName(String name)
	{
		return getHelper().getOperatorZoneByName(name);
	}	
	public String[] getOperatorZonesStringArray()
	{
		return getHelper().getOperatorZonesStringArray();
	}	
	public List<OperatorZone> getAllOperatorZones()
	{
		return getHelper().getAllZones();
	}

	public List<OperatorZone> getOperatorZonesWithIds(List<Integer> ids)
	{
		return getHelper().getOperatorZonesWithIds(ids);
	}

	//Distrito methods
	public List<Distrito> getAllDistritos()
	{
		return getHelper().getAllDistritos();
	}
	public Distrito getDistrito(int id)
	{
		return getHelper().getDistrito(id);
	}	

	//Concelho methods
	public List<Concelho> getAllConcelhos()
	{
		return getHelper().getAllConcelhos();
	}
	public Concelho getConcelho(int id)
	{
		return getHelper().getConcelho(id);
	}	

	//Freguesia methods
	public List<Freguesia> getAllFreguesias()
	{
		return getHelper().getAllFreguesias();
	}
	public Freguesia getFreguesia(int id)
	{
		return getHelper().getFreguesia(id);
	}	
	
	//Line methods
	public void createLine(Line l)
	{
		getHelper().createLine(l);
	}	
	public void updateLine(Line l)
	{
		getHelper().updateLine(l);
	}	
	public void deleteLine(Line l)
	{
		getHelper().deleteLine(l);
	}	
	public List<Line> getAllLines()
	{
		return getHelper().getAllLines();
	}	
	public List<Line> getLinesOfOperatorID(int idOperator)
	{
		return getHelper().getLinesOfOperatorID(idOperator);
	}	
	public List<Line> getDistinctLinesOfOperatorID(int idOperator)
	{
		return getHelper().getDistinctLinesOfOperatorID(idOperator);
	}	
	public String[] getLinesArrayOfOperatorID(int idOperator)
	{
		return getHelper().getLinesArrayOfOperatorID(idOperator);
	}	
	public Line getLine(int id,boolean isNavigation)
	{
		return getHelper().getLine(id,isNavigation);
	}
	public Line getLine(int id)
	{
		return getHelper().getLine(id);
	}
	public Line getLineByCode(int code)
	{
		return getHelper().getLineByCode(code);
	}
	public Line getLineByCode(String code)
	{
		return getHelper().getLineByCode(code);
	}
	public List<Line> getAllDistinctLines()
	{
		return getHelper().getAllDistinctLines();
	}
	public List<Line> getAllDistinctLinesExceptVariants()
	{
		return getHelper().getAllDistinctLinesExceptVariants();
	}

	//Stop methods
	public void createStop(Stop s)
	{
		getHelper().createStop(s);
	}	
	public void updateStop(Stop s)
	{
		getHelper().updateStop(s);
	}	
	public void deleteStop(Stop s)
	{
		getHelper().deleteStop(s);
	}	
	public Stop getStopByName(String s)
	{
		return getHelper().getStopByName(s);
	}	
	public boolean stopExistsInDatabase(Stop s)
	{
		return getHelper().stopExistsInDatabase(s);
	}	
	public Stop getStop(int id)
	{
		return getHelper().getStop(id);
	}	
	public List<Stop> getAllStops()
	{
		return getHelper().getAllStops();
	}

	//StopLine methods
	public void createStopLine(StopLine sr)
	{
		getHelper().createStopLine(sr);
	}	
	public void deleteStopLine(StopLine sr)
	{
		getHelper().deleteStopLine(sr);
	}	
	public void updateStopLine(StopLine sr)
	{
		getHelper().updateStopLine(sr);
	}	
	public List<StopLine> getAllStopLines()
	{
		return getHelper().getAllStopLines();
	}	
	public List<StopLine> getStopLinesOfStop(Stop s)
	{
		return getHelper().getStopLinesOfStop(s);
	}	
	
	//Info category methods
	public List<InfoCategory> getInfoCategories()
	{
		// From here down the field is used directly; it is the same helper that getHelper returns.
		return helper.getInfoCategories();
	}
	public void createInfoCategory(InfoCategory ic)
	{
		helper.createInfoCategory(ic);
	}

	//Info category content methods
	public void createInfoCategoryContent(InfoCategoryContent icc)
	{
		helper.createInfoCategoryContent(icc);
	}

	public void saveBulkDistritos(List<Distrito> distritos)
	{
		helper.saveBulkDistritos(distritos);
	}

	public void saveBulkConcelhos(List<Concelho> concelhos)
	{
		helper.saveBulkConcelhos(concelhos);
	}

	public void saveBulkFreguesias(List<Freguesia> freguesias)
	{
		helper.saveBulkFreguesias(freguesias);
	}

	public void saveBulkOperatorZones(List<OperatorZone> zones)
	{
		helper.saveBulkOperatorZones(zones);
	}

	public void saveBulkStops(List<Stop> stops)
	{
		helper.saveBulkStops(stops);
	}
	
	public void saveBulkLines(List<Line> lines)
	{
		helper.saveBulkLines(lines);
	}

	public void saveBulkStopLines(List<StopLine> stopLines)
	{
		helper.saveBulkStopLines(stopLines);
	}
	
	/**
	 * Clears network data through the helper only; favorites live apart in SPManager, and
	 * checkAndDeleteFavorites is what drops favorites that point at data no longer present.
	 */
	public void deleteAllNetworkData()
	{
		helper.deleteAllNetworkData();
	}

	/**
	 * Delegates to the helper's DAO reset; this class holds no DAOs of its own.
	 */
	public void resetDAOs() { helper.resetDAOs(); };

	//Notifications
	public void createNotification(final BNotification n) { helper.createNotification(n); }
	public void deleteNotification(final BNotification n) { helper.deleteNotification(n); }
	/**
	 * Both lists come from the same helper query: true here for the active ones, false on the next
	 * line for every notification.
	 */
	public List<BNotification> getAllActiveNotifications() { return helper.getAllNotifications(true); }
	public List<BNotification> getAllNotifications() { return helper.getAllNotifications(false); }
	public List<BNotification> getUnseenNotifications() { return helper.getUnseenNotifications(); }
	public void markNotificationsAsSeen() { helper.markAsSeen(); }
	public void setNotificationActive(final BNotification noti, final boolean active) { helper.setNotificationActive(noti,active); }
	public boolean notificationExists(final BNotification noti) { return helper.notificationExists(noti); }
}
