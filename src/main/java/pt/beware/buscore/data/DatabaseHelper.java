/*
 * Opens and maintains the app's local SQLite store through ORMLite: either the main database,
 * installed on first run by copying a bundled raw resource, or a per-CIC database named after the
 * CIC id. Table creation and the step-by-step upgrade path up to version 32 run through onCreate
 * and onUpgrade, and the version-31 step moves rows out of the old Favorite table into
 * FavoritesManager. Each entity type gets a lazily created RuntimeExceptionDao cached in a field;
 * resetDAOs and close null these fields so the next getter fetches a new one. The other methods
 * are thin query, save and delete wrappers for network data (lines, stops, zones, regions),
 * contacts, operators, version records, configs and notifications, and many of them print SQL
 * errors and return null or an empty list instead of throwing.
 */
package pt.beware.buscore.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import pt.beware.buscore.R;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.BusCoreConfigs;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Concelho;
import pt.beware.buscore.domain.Distrito;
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
import pt.beware.buscore.domain.Versions;
import pt.beware.buscore.domain.VersionsUpdate;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = "DatabaseHelper";
	/**
	 * File name of the main database inside the app's databases folder; it is also the target name
	 * used when the bundled copy is written.
	 */
	private static String DATABASE_NAME = "myinfo2";
	/**
	 * Schema version handed to the open helper; versionChanges has an upgrade step for each
	 * threshold below it (24, 26, 30, 31, 32), so raising it needs a matching step there.
	 */
	private static int DATABASE_VERSION = 32;
	/**
	 * Absolute path of the databases folder, filled once by getDatabasesPath and reused by the
	 * file existence checks and the copy.
	 */
	private String databases_path = "";

	private Context context;

	private RuntimeExceptionDao<Distrito, Integer> distritoDao = null;
	private RuntimeExceptionDao<Concelho, Integer> concelhoDao = null;
	private RuntimeExceptionDao<Freguesia, Integer> freguesiaDao = null;
	private RuntimeExceptionDao<Stop, Integer> stopDao = null;
	private RuntimeExceptionDao<Line, Integer> lineDao = null;
	private RuntimeExceptionDao<StopLine, Integer> stopLineDao = null;
	private RuntimeExceptionDao<BusCoreConfigs, Integer> busCoreConfigsDao = null;
	private RuntimeExceptionDao<OperatorZone, Integer> operatorZoneDao = null;
	private RuntimeExceptionDao<InfoCategory, Integer> infoCatDao = null;
	private RuntimeExceptionDao<InfoCategoryContent, Integer> infoCatContDao = null;
	private RuntimeExceptionDao<VersionsUpdate, Integer> vuDao = null;
	private RuntimeExceptionDao<MyINFOContact, Integer> cDao = null;
	private RuntimeExceptionDao<MyINFOContactItem, Integer> ciDao = null;
	private RuntimeExceptionDao<BNotification, Integer> nDao = null;
	private RuntimeExceptionDao<Operator, Integer> operatorDao = null;
	/**
	 * Database name when opened for a CIC ("db_cic_" plus the CIC id); it stays empty for the main
	 * database.
	 */
	private String cic_db_name = "";
	/**
	 * CIC this helper was opened for; during the version-31 favorites migration it is attached to
	 * each migrated favorite when the profile uses CICs.
	 */
	private CIC currentCIC = null;

	/**
	 * Constructor
	 */
	DatabaseHelper(Context context) {
		// The path must be resolved before checkIfDBExists, which reads databases_path. The copy
		// runs in the constructor, before the helper first opens the file, so the bundled database
		// is what gets opened and upgraded.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		databases_path = getDatabasesPath();
		if (!checkIfDBExists()) {
			// The profile flag chooses the preloaded raw resource over the plain one;
			// copyToDatabaseFolder itself skips the copy when the profile generates the database.
			copyToDatabaseFolder(Config.getProfile().hasPreloadedDB());
		}
	}

	DatabaseHelper(Context context, CIC cic) {
		// The CIC database has its own file name per CIC id, for example CIC 7 opens "db_cic_7".
		// No bundled copy is made here, so a missing file is created empty by onCreate.
		super(context, "db_cic_" + String.valueOf( cic.getId()), null, DATABASE_VERSION);
		this.cic_db_name = "db_cic_" + String.valueOf( cic.getId());
		this.context = context;
		databases_path = getDatabasesPath();
		if (cic != null) {
			currentCIC = cic;
		}
	}

	String getCICDBName() {
		return this.cic_db_name;
	}

	/**
	 * Copia a base de dados dos recursos raw para a databases folder
	 */
	private void copyToDatabaseFolder(boolean profile_has_preloaded_db_assets) {
		Utils.print("Copying DB " + DATABASE_NAME + " to databases folder");
		InputStream in = null;
		try {
			// Profiles that generate their own database get no bundled copy; the open helper then
			// creates the file and onCreate builds the tables.
			if (!Config.getProfile().generateDB()){
				if (profile_has_preloaded_db_assets){
					in = context.getResources().openRawResource(R.raw.myinfo2preloaded);
				} else{
					in = context.getResources().openRawResource(R.raw.myinfo2);
				}
			} else{
				return;
			}
			// Overwrites any existing file at that path; the constructor only calls this after
			// checkIfDBExists has reported the file missing.
			FileOutputStream out = new FileOutputStream(databases_path + "/" + DATABASE_NAME);
			byte[] buffer = new byte[1024];
			int length;
			try {
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			} finally {
				in.close();
				out.close();
			}
			Utils.print("Database " + DATABASE_NAME + " copied successfully");
		} catch (Exception e) {
			Utils.print("Error copying database " + DATABASE_NAME + ".");
			e.printStackTrace();
		}
	}

	// GETTERS
	private String getDatabasesPath() {
		String result = "";
		// Returns the cached path once set, so the package lookup and folder creation happen only
		// on the first call.
		if (!databases_path.equals("")) {
			result = databases_path;
		} else {

			PackageManager m = context.getPackageManager();
			try {
				PackageInfo p = m.getPackageInfo(context.getPackageName(), 0);
				// The app's private data dir; the databases subfolder under it is created if
				// absent and its absolute path is cached.
				databases_path = p.applicationInfo.dataDir;
				Utils.print("Database dir: " + databases_path);
				File dir = new File(databases_path, "databases");

				if (!dir.exists()) {
					dir.mkdir();
				}
				databases_path = dir.getAbsolutePath();

				result = databases_path;

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reports whether the main database file is already in the databases folder; a true result
	 * stops the constructor from overwriting it with the bundled copy.
	 */
	private boolean checkIfDBExists() {
		boolean result;
		File database = new File(databases_path, DATABASE_NAME);
		if (database.exists()) {
			// O ficheiro da DB existe, evita ser copiado outra vez
			Utils.print("Database " + DATABASE_NAME + " already installed.");
			result = true;
		} else {
			Utils.print("Database " + DATABASE_NAME + " not installed. Proceeding to copy.");
			result = false;
		}
		return result;
	}

	/**
	 * Existence check for any database file by name in the same folder, used for per-CIC files.
	 */
	private boolean dbExists(String name) {
		File database = new File(databases_path, name);
		return (database.exists());
	}

	/**
	 * Returns the CICs other than the current one whose database file is already on disk. With no
	 * CIC support, no CIC list or no current CIC it returns an empty list, never null.
	 */
	public List<CIC> getRemainingCICsForFavorites() {
		List<CIC> remainingCIC = new ArrayList<>();

		if(Config.getProfile().hasCICs() && VersionsManager.getCICs() != null && SPManager.getCurrentCIC() != null) {
			for (CIC tempCIC : VersionsManager.getCICs()) {
				// Ids are compared as primitives here, so the current CIC is skipped by id and not
				// by object identity.
				if (SPManager.getCurrentCIC().getId() != tempCIC.getId()) {
					if (dbExists("db_cic_" + String.valueOf(tempCIC.getId()))) {
						remainingCIC.add(tempCIC);
					}
				}
			}
		}

		return remainingCIC;
	}

	/**
	 * Clears ORMLite's global DAO cache as well as the cached fields listed here, so the next
	 * getter call builds each of these DAOs again against the current connection source.
	 */
	public void resetDAOs(){
		DaoManager.clearDaoCache();
		this.distritoDao = null;
		this.concelhoDao = null;
		this.freguesiaDao = null;
		this.stopDao = null;
		this.lineDao = null;
		this.stopLineDao = null;
		this.busCoreConfigsDao = null;
		this.operatorZoneDao = null;
		this.vuDao = null;
		this.cDao = null;
		this.ciDao = null;
		this.nDao = null;
		this.operatorDao = null;
	}

	/*** CRIACAO DE TABELAS **********************/
	/*********************************************/

	/**
	 * Quando ha necessidade de criar a DB, cria as tabelas necessarias
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Runs when the open helper finds no tables in the file; all tables, including the info
		// category ones, are created. Errors are only printed, so a partial schema can remain.
		try {
			createTables(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the tables in a fixed order; the flag includes InfoCategory, InfoCategoryContent and
	 * Operator. The first failure throws and stops the remaining creates.
	 */
	private void createTables(boolean shouldCreateInfoCategoryTables) throws Exception{
		Utils.print("Database creation");
		TableUtils.createTable(connectionSource, Stop.class);
		TableUtils.createTable(connectionSource, Line.class);
		TableUtils.createTable(connectionSource, StopLine.class);
		TableUtils.createTable(connectionSource, OperatorZone.class);
		TableUtils.createTable(connectionSource, Distrito.class);
		TableUtils.createTable(connectionSource, Concelho.class);
		TableUtils.createTable(connectionSource, Freguesia.class);
		TableUtils.createTable(connectionSource, BusCoreConfigs.class);
		TableUtils.createTable(connectionSource, Versions.class);
		if(shouldCreateInfoCategoryTables) {
			TableUtils.createTable(connectionSource, InfoCategory.class);
			TableUtils.createTable(connectionSource, InfoCategoryContent.class);
			TableUtils.createTable(connectionSource, Operator.class);
		}
		TableUtils.createTable(connectionSource, CIC.class);
		TableUtils.createTable(connectionSource, VersionsUpdate.class);
		TableUtils.createTable(connectionSource, MyINFOContact.class);
		TableUtils.createTable(connectionSource, MyINFOContactItem.class);
		TableUtils.createTable(connectionSource, BNotification.class);
	}

	/**
	 * Drops the same set of tables that createTables builds, with ignoreErrors set so a missing
	 * table does not stop the rest. Other errors are printed and the remaining drops are skipped.
	 */
	private void destroyTables(boolean shouldDeleteInfoCategoryTables){
		try{
			Utils.print("Database DESTRUCTION");
			TableUtils.dropTable(connectionSource, Stop.class, true);
			TableUtils.dropTable(connectionSource, Line.class, true);
			TableUtils.dropTable(connectionSource, StopLine.class, true);
			TableUtils.dropTable(connectionSource, OperatorZone.class, true);
			TableUtils.dropTable(connectionSource, Distrito.class, true);
			TableUtils.dropTable(connectionSource, Concelho.class, true);
			TableUtils.dropTable(connectionSource, Freguesia.class, true);
			TableUtils.dropTable(connectionSource, BusCoreConfigs.class, true);
			TableUtils.dropTable(connectionSource, Versions.class, true);
			if(shouldDeleteInfoCategoryTables) {
				TableUtils.dropTable(connectionSource, InfoCategory.class, true);
				TableUtils.dropTable(connectionSource, InfoCategoryContent.class, true);
				TableUtils.dropTable(connectionSource, Operator.class, true);
			}
			TableUtils.dropTable(connectionSource, CIC.class, true);
			TableUtils.dropTable(connectionSource, VersionsUpdate.class, true);
			TableUtils.dropTable(connectionSource, MyINFOContact.class, true);
			TableUtils.dropTable(connectionSource, MyINFOContactItem.class, true);
			TableUtils.dropTable(connectionSource, BNotification.class, true);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**************************************
	 * ALTERACAO DE TABELAS *************
	 * *************************************
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Utils.print("Database upgrade");
			// Only oldVersion is passed on; every step in versionChanges is keyed on it, and
			// newVersion is not used.
			versionChanges(database, oldVersion, connectionSource);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies every upgrade step whose threshold is above oldVersion, in ascending order, so a
	 * device several versions behind runs all of them. For example, oldVersion 29 runs the <30,
	 * <31 and <32 steps, while oldVersion 31 runs only the <32 step and the else branch of the <31
	 * check. Steps that can't be altered in place set update_db, which drops and recreates the
	 * tables at the end.
	 */
	void versionChanges(SQLiteDatabase db, int oldVersion, ConnectionSource cs) {
		boolean update_db = false;
		boolean should_delete_info_tables = false;
		// The Line column is added here, yet update_db still triggers a full reset at the end, so
		// for these old versions the added column ends up in a recreated table.
		if (oldVersion < 24) {
			db.execSQL("ALTER TABLE `Line` ADD COLUMN returnName VARCHAR;");
			update_db = true;
		}
		if(oldVersion < 26){
			db.execSQL("ALTER TABLE `Favorite` ADD COLUMN stopOrigId INTEGER DEFAULT -1;");
			db.execSQL("ALTER TABLE `Favorite` ADD COLUMN stopDestId INTEGER DEFAULT -1;");
		}

		// Moves to the InfoCategory tables and drops the three older info tables. If any statement
		// fails, the final reset also drops and recreates the info category and operator tables.
		if(oldVersion < 30){
			try{
				TableUtils.createTableIfNotExists(cs, InfoCategory.class);
				TableUtils.createTableIfNotExists(cs, InfoCategoryContent.class);

				// Zeroing categoriesVersion marks the stored categories as version 0 after the new
				// tables are created.
				db.execSQL("UPDATE VersionsUpdate SET categoriesVersion = 0;");

				db.execSQL("DROP TABLE appinformations;");
				db.execSQL("DROP TABLE infofirstmenu;");
				db.execSQL("DROP TABLE infosecondmenu;");

			}catch(Throwable e){
				e.printStackTrace();
				should_delete_info_tables = true;
				update_db = true;
			}
		}

		if(oldVersion < 31) {
			Log.d(TAG, "Deleting default notification");
			// Removes the notification stored with id -1 before favorites are migrated.
			String notificationsQuery = "DELETE FROM bnotification WHERE ID = -1";
			db.execSQL(notificationsQuery);
			Log.d(TAG,"Start swapping favorites in database to favorites in Shared Preferences!");
			// The flag is set false before migrating; in the other branch, where the Favorite
			// table is already gone, it is set true.
			SPManager.setFavoritesInSharedPrefs(false);
			Cursor c = null;
			try {
				String selectDatabaseFavorites = "select * from Favorite";
				c = db.rawQuery(selectDatabaseFavorites, new String[]{});
				if (c != null && c.getCount() > 0) {
					while (c.moveToNext()) {
						// get favorite from previous database structure values
						int favoriteId;
						// With CICs the row id is never reused; the new id is the current
						// favorites count plus one. Without CICs the row id is kept when present,
						// for example a row with id 5 stays favorite 5, and a null id falls back
						// to count plus one.
						if (Config.getProfile().hasCICs()) {
							favoriteId = FavoritesManager.getAllFavorites().size() + 1;
						} else if (!c.isNull(c.getColumnIndex("id"))) {
							favoriteId = c.getInt(c.getColumnIndex("id"));
						} else {
							favoriteId = FavoritesManager.getAllFavorites().size() + 1;
						}
						String lineId = null;
						if (!c.isNull(c.getColumnIndex("idCompanyLine"))) {
							lineId = c.getString(c.getColumnIndex("idCompanyLine"));
						}
						// Each missing column value defaults to -1 so the checks below treat it as
						// unset.
						int destId = -1;
						if (!c.isNull(c.getColumnIndex("idDest"))) {
							destId = c.getInt(c.getColumnIndex("idDest"));
						}
						int origId = -1;
						if (!c.isNull(c.getColumnIndex("idOrig"))) {
							origId = c.getInt(c.getColumnIndex("idOrig"));
						}
						int stopDest = -1;
						if (!c.isNull(c.getColumnIndex("stopDestId"))) {
							stopDest = c.getInt(c.getColumnIndex("stopDestId"));
						}
						int stopOrig = -1;
						if (!c.isNull(c.getColumnIndex("stopOrigId"))) {
							stopOrig = c.getInt(c.getColumnIndex("stopOrigId"));
						}

						CIC cic = null;

						// create new favorite with values
						if(Config.getProfile().hasCICs() && currentCIC != null){
							cic = currentCIC;
						}

						// A row is migrated only when both line endpoints or both stop endpoints
						// are positive. For example origId 3, destId 8 qualifies as a line
						// favorite; stopOrig 12 with stopDest -1 and no line endpoints is not
						// migrated.
						Boolean lineFavoritesCondition = origId > 0 & destId > 0;
						Boolean stopFavoritesCondition = stopOrig > 0 && stopDest > 0;
						// Check if it's a line from/to favorite or a stop to stop favorite
						if (lineFavoritesCondition || stopFavoritesCondition) {
							FavoritesManager.createFavorite(favoriteId, origId, destId, stopOrig, stopDest, lineId, cic);
						}
					}
				}

				// Da-se drop da tabela da DB depois de se transferir para SharedPreferences
				db.execSQL("DROP TABLE IF EXISTS Favorite");
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}

			// Without CICs the stored contacts are cleared and contactsVersion is set to 0.
			if(!Config.getProfile().hasCICs()){
				try{
					String deleteContactsItemsQuery = "DELETE FROM MyINFOContactItem";
					db.execSQL(deleteContactsItemsQuery);
					String deleteContactsQuery = "DELETE FROM MyINFOContact";
					db.execSQL(deleteContactsQuery);
					String resetContactsVersionQuery = "UPDATE VersionsUpdate SET contactsVersion = 0";
					db.execSQL(resetContactsVersionQuery);
				}catch (Throwable e){
					e.printStackTrace();
				}
			}
		} else{
			SPManager.setFavoritesInSharedPrefs(true);
		}

		if(oldVersion < 32) {
			try {
				// Adds the active flag to notifications and sets it to 1 on all existing rows, so
				// notifications stored before this version stay visible to the active-only
				// queries. A failure is printed and the column may be missing.
				String addFieldToNotificationsQuery = "ALTER TABLE bnotification ADD COLUMN active SMALLINT";
				db.execSQL(addFieldToNotificationsQuery);

				String updateAllNotificationsActiveQuery = "UPDATE bnotification SET active = 1";
				db.execSQL(updateAllNotificationsActiveQuery);
			} catch (Throwable  e) {
				e.printStackTrace();
			}
		}

		// The reset runs once, after all steps; with delete_info_tables false the info category
		// and operator tables are neither dropped nor recreated, so their data survives.
		if (update_db) {
			resetDatabase(should_delete_info_tables);

			// Quando tiver CICs dar reset nas versoes
			if (Config.getProfile().hasCICs()) {
				VersionsManager.resetVersions();
			}
		}
	}

	/**
	 * Drops and recreates the tables; the same flag decides whether the info category and operator
	 * tables take part in both halves.
	 */
	void resetDatabase(boolean delete_info_tables) {
		Utils.print("Reseting DB");
		destroyTables(delete_info_tables);
		try{
			createTables(delete_info_tables);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/*********************************
	 * GETTERS para as tabelas - RUNTIME DAOs
	 *********************************/

	@Override
	public void close() {
		// After closing the connection the cached DAO fields listed here are nulled so a later
		// getter call fetches a new DAO.
		super.close();
		lineDao = null;
		stopDao = null;
		stopLineDao = null;
		busCoreConfigsDao = null;
		operatorZoneDao = null;
		infoCatDao = null;
		infoCatContDao = null;
		vuDao = null;
		cDao = null;
		ciDao = null;
		nDao = null;
	}

	/**
	 * Each getter below builds its DAO on first use and caches it in the matching field until
	 * resetDAOs or close nulls that field.
	 */
	private RuntimeExceptionDao<Operator, Integer> getOperatorDao(){
		if (operatorDao == null)
			operatorDao = getRuntimeExceptionDao(Operator.class);
		return operatorDao;
	}

	private RuntimeExceptionDao<Distrito, Integer> getDistritoDao() {
		if (distritoDao == null)
			distritoDao = getRuntimeExceptionDao(Distrito.class);
		return distritoDao;
	}

	private RuntimeExceptionDao<Concelho, Integer> getConcelhoDao() {
		if (concelhoDao == null)
			concelhoDao = getRuntimeExceptionDao(Concelho.class);
		return concelhoDao;
	}

	private RuntimeExceptionDao<Freguesia, Integer> getFreguesiaDao() {
		if (freguesiaDao == null)
			freguesiaDao = getRuntimeExceptionDao(Freguesia.class);
		return freguesiaDao;
	}

	private RuntimeExceptionDao<Stop, Integer> getStopDao() {
		if (stopDao == null)
			stopDao = getRuntimeExceptionDao(Stop.class);
		return stopDao;
	}

	private RuntimeExceptionDao<Line, Integer> getLineDao() {
		if (lineDao == null)
			lineDao = getRuntimeExceptionDao(Line.class);
		return lineDao;
	}

	private RuntimeExceptionDao<StopLine, Integer> getStopLineDao() {
		if (stopLineDao == null)
			stopLineDao = getRuntimeExceptionDao(StopLine.class);
		return stopLineDao;
	}

	private RuntimeExceptionDao<BusCoreConfigs, Integer> getBusCoreConfigDao() {
		if (busCoreConfigsDao == null)
			busCoreConfigsDao = getRuntimeExceptionDao(BusCoreConfigs.class);
		return busCoreConfigsDao;
	}

	private RuntimeExceptionDao<OperatorZone, Integer> getOperatorZoneDao() {
		if (operatorZoneDao == null)
			operatorZoneDao = getRuntimeExceptionDao(OperatorZone.class);
		return operatorZoneDao;
	}

	private RuntimeExceptionDao<InfoCategory, Integer> getInfoCatDao() {
		if (infoCatDao == null)
			infoCatDao = getRuntimeExceptionDao(InfoCategory.class);
		return infoCatDao;
	}

	private RuntimeExceptionDao<InfoCategoryContent, Integer> getInfoCatContDao() {
		if (infoCatContDao == null)
			infoCatContDao = getRuntimeExceptionDao(InfoCategoryContent.class);
		return infoCatContDao;
	}


	private RuntimeExceptionDao<BNotification, Integer> getNotificationsDao() {
		if (nDao == null) {
			nDao = getRuntimeExceptionDao(BNotification.class);
		}
		return nDao;
	}

	private RuntimeExceptionDao<MyINFOContactItem, Integer> getMyINFOContactItemDao() {
		if (ciDao == null) {
			ciDao = getRuntimeExceptionDao(MyINFOContactItem.class);
		}
		return ciDao;
	}

	private RuntimeExceptionDao<MyINFOContact, Integer> getMyINFOContactDao() {
		if (cDao == null) {
			cDao = getRuntimeExceptionDao(MyINFOContact.class);
		}
		return cDao;
	}

	private RuntimeExceptionDao<VersionsUpdate, Integer> getVersionsUpdateDao() {
		if (vuDao == null) {
			vuDao = getRuntimeExceptionDao(VersionsUpdate.class);
		}
		return vuDao;
	}

	/*************************************
	 ******************************************************************************
	 * GETTERS / SETTERS / DELETES
	 ******************************************************************************
	 */// ***********************************

	// ----- INFO categories -----
	List<InfoCategory> getInfoCategories() {
		// Reads every stored category; it takes no filter or order.
		return getInfoCatDao().queryForAll();
	}

	void createInfoCategory(InfoCategory infoCat) {
		// createOrUpdate inserts a new row or updates the one with the same id, so repeated saves
		// don't duplicate entries.
		getInfoCatDao().createOrUpdate(infoCat);
	}

	void createInfoCategoryContent(InfoCategoryContent infoCatCont) {
		getInfoCatContDao().createOrUpdate(infoCatCont);
	}

	// ----- Contacts and Items -----
	List<MyINFOContact> getAllContacts() {
		return getMyINFOContactDao().queryForAll();
	}

	List<MyINFOContactItem> getAllContactItems() {
		return getMyINFOContactItemDao().queryForAll();
	}

	void createOrUpdateMyINFOContact(MyINFOContact contact) {
		getMyINFOContactDao().createOrUpdate(contact);
	}

	void createOrUpdateMyINFOContactItem(MyINFOContactItem item) {
		getMyINFOContactItemDao().createOrUpdate(item);
	}

	void deleteMyINFOContact(MyINFOContact contact) {
		getMyINFOContactDao().delete(contact);
	}

	void deleteMyINFOContactItem(MyINFOContactItem item) {
		getMyINFOContactItemDao().delete(item);
	}

	/**
	 * Drops the item table before the contact table and recreates them in the reverse order;
	 * errors are only printed, which can leave one of them missing.
	 */
	void deleteAllContacts() {
		try {
			TableUtils.dropTable(connectionSource, MyINFOContactItem.class, true);
			TableUtils.dropTable(connectionSource, MyINFOContact.class, true);
			TableUtils.createTable(connectionSource, MyINFOContact.class);
			TableUtils.createTable(connectionSource, MyINFOContactItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----- Operators -----
	void createOperator(Operator operator){
		getOperatorDao().create(operator);
	}

	void updateOperator(Operator operator){
		try {
			// Update failures are printed and ignored, so the caller can't tell whether the row
			// was written.
			getOperatorDao().update(operator);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void deleteOperator(Operator operator){
		getOperatorDao().delete(operator);
	}

	/**
	 * Returns all operators sorted by operatorName ascending, or null if the query throws.
	 */
	List<Operator> getAllOperators() {
		QueryBuilder<Operator, Integer> queryBuilder = getOperatorDao().queryBuilder();
		queryBuilder.orderBy("operatorName", true);
		try {
			return queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The name is trimmed and upper-cased and matched with LIKE without wildcards, so it matches
	 * the whole name; SQLite's LIKE ignores ASCII case. Only the first match is returned, null
	 * when none or on error. A null name throws before the try.
	 */
	Operator getOperatorByName(String operatorName) {
		operatorName = operatorName.trim();
		try {
			// Procura com like e nao por query exata
			QueryBuilder<Operator, Integer> queryBuilder = getOperatorDao().queryBuilder();
			SelectArg nameArg = new SelectArg(operatorName.trim().toUpperCase());
			queryBuilder.where().like("operatorName", nameArg);
			List<Operator> results = queryBuilder.query();


			if (results != null && results.size() > 0) {
				return results.get(0);
			}
			Utils.print("No stop called " + operatorName + " found.");

			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	Operator getOperatorByID(int id) {
		Operator result = null;
		try {
			// Looks up by the operatorId column, not the row id; the first match is returned, null
			// when none.
			List<Operator> results = getOperatorDao().queryForEq("operatorId", id);
			if (!results.isEmpty()) {
				result = results.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}


	void saveOperatorUpdate(Operator oData) {
		getOperatorDao().createOrUpdate(oData);
	}

	// ----- Versions update times -----
	void saveVersionsUpdate(VersionsUpdate vu) {
		getVersionsUpdateDao().createOrUpdate(vu);
	}

	VersionsUpdate getVersionsUpdate() {
		VersionsUpdate result;
		try {
			// Reads the single record stored under id 1 and saves it back before returning it.
			// When the row is absent or any step throws, a new VersionsUpdate built here is
			// returned without being stored by this method.
			result = getVersionsUpdateDao().queryForId(1);
			result.save();

			return result;

		} catch (Exception e) {
			result = new VersionsUpdate();
		}
		return result;
	}

	// ----- BusCore Configs -----
	void createBusCoreConfigs(BusCoreConfigs busCoreConfigs) {
		getBusCoreConfigDao().create(busCoreConfigs);
	}

	BusCoreConfigs getBusCoreConfigs() {
		// Returns the stored configuration row; if none exists, a default one is built with
		// lastUpdateDate at time 0 (the Unix epoch) and updated set to true, then saved through
		// the entity's save method before being returned.
		BusCoreConfigs bcc = getBusCoreConfigDao().queryForId(BusCoreConfigs.BUS_CORE_CONFIGS_ID);
		if (bcc == null) {
			bcc = new BusCoreConfigs();
			Calendar ca = Calendar.getInstance();
			ca.setTimeInMillis(0);
			bcc.setLastUpdateDate(ca);
			bcc.setUpdated(true);
			bcc.save();
		}

		return bcc;
	}

	void updateBusCoreConfigs(BusCoreConfigs busCoreConfigs) {
		getBusCoreConfigDao().update(busCoreConfigs);
	}

	// ----- Regions (distritos) -----
	List<Distrito> getAllDistritos() {
		return getDistritoDao().queryForAll();
	}

	Distrito getDistrito(int id) {
		try {
			// Looks up by the id column and returns the first row, or null when none matches or
			// the query fails.
			List<Distrito> result = getDistritoDao().queryBuilder().where().eq("id", id).query();

			if (result != null && result.size() >= 1) {
				return result.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}

	// ----- Counties (Concelhos) -----
	List<Concelho> getAllConcelhos() {
		return getConcelhoDao().queryForAll();
	}

	Concelho getConcelho(int id) {
		try {
			// Concelhos are keyed by the concelhoId column; the first match is returned.
			List<Concelho> result = getConcelhoDao().queryBuilder().where().eq("concelhoId", id).query();

			if (result != null && result.size() >= 1) {
				return result.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}

	// ----- Parishes (freguesias) -----
	List<Freguesia> getAllFreguesias() {
		return getFreguesiaDao().queryForAll();
	}

	Freguesia getFreguesia(int id) {
		try {
			// Freguesias are keyed by the freguesiaId column; the first match is returned.
			List<Freguesia> result = getFreguesiaDao().queryBuilder().where().eq("freguesiaId", id).query();

			if (result != null && result.size() >= 1) {
				return result.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}

	// ----- Stops (paragens) geo -----
	void createStop(Stop s) {
		getStopDao().create(s);
	}

	void updateStop(Stop s) {
		try {
			getStopDao().update(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void deleteStop(Stop s) {
		getStopDao().delete(s);
	}

	Stop getStopByName(String name) {
		name = name.trim();
		try {
			// Procura com like e nao por query exata
			QueryBuilder<Stop, Integer> queryBuilder = getStopDao().queryBuilder();
			// Same exact-match LIKE as getOperatorByName: trimmed, upper-cased, no wildcards,
			// first result or null. A null name throws before the try.
			SelectArg nameArg = new SelectArg(name.trim().toUpperCase());
			queryBuilder.where().like("name", nameArg);
			List<Stop> results = queryBuilder.query();


			if (results != null && results.size() > 0) {
				return results.get(0);
			}
			Utils.print("No stop called " + name + " found.");

			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	boolean stopExistsInDatabase(Stop stop) {
		try {
			// queryForMatching builds an equality query from the stop's set fields, so the result
			// is true when at least one stored row matches all of them.
			List<Stop> stops = getStopDao().queryForMatching(stop);

			return stops != null && stops.size() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public Stop getStop(int id) {
		Stop result = null;
		try {
			// Returns the first stop with this id, or null if there is none or the query throws.
			List<Stop> stops = getStopDao().queryBuilder().where().eq("id", id).query();
			if (!stops.isEmpty()) {
				result = stops.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	public List<Stop> getAllStops() {
		try {
			getStopDao().queryBuilder().query();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {
			// Returns every stop, or null if the read throws; that error is only turned into a
			// string and not printed.
			return getStopDao().queryForAll();
		} catch (Throwable e) {
			Log.getStackTraceString(e);
		}
		return null;
	}

	// ----- OperatorZones (zonas operadoras) -----

	void createOperatorZone(OperatorZone opZone) {
		getOperatorZoneDao().create(opZone);
	}

	void updateOperatorZone(OperatorZone opZone) {
		getOperatorZoneDao().update(opZone);
	}

	void deleteOperatorZone(OperatorZone opZone) {
		getOperatorZoneDao().delete(opZone);
	}

	public OperatorZone getOperatorZoneByID(int id) {
		QueryBuilder<OperatorZone, Integer> builder = getOperatorZoneDao().queryBuilder();
		try {
			builder.where().eq("id", id);
			List<OperatorZone> res = builder.query();
			if (res != null && res.size() > 0) {
				return res.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	List<OperatorZone> getOperatorZoneByName(String name) {
		List<OperatorZone> res = new ArrayList<>();
		QueryBuilder<OperatorZone, Integer> builder = getOperatorZoneDao().queryBuilder();
		try {
			// The upper-cased name is passed to LIKE as given, so any wildcards must be in the
			// argument. The result is null, not empty, when nothing matches or the query fails.
			builder.where().like("name", name.toUpperCase());
			res = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (res != null && res.size() > 0) {
			return res;
		}

		return null;
	}

	List<OperatorZone> getAllZones() {
		QueryBuilder<OperatorZone, Integer> builder = getOperatorZoneDao().queryBuilder();
		// All zones sorted by name ascending; null if the query throws.
		builder.orderBy("name", true);

		List<OperatorZone> opZones = null;
		try {
			opZones = builder.query();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return opZones;
	}

	List<OperatorZone> getOperatorZonesWithIds(List<Integer> ids) {
		QueryBuilder<OperatorZone, Integer> builder = getOperatorZoneDao().queryBuilder();
		builder.orderBy("name", true);

		try {
			// Zones whose id is in the list, sorted by name; null if the query throws.
			builder.where().in("id", ids);
			return builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds an array of zone names in queryForAll order, the same length as the stored zone
	 * count.
	 */
	String[] getOperatorZonesStringArray() {
		String[] operatorZones = null;

		List<OperatorZone> operatorList = getOperatorZoneDao().queryForAll();
		if (operatorList != null) {
			operatorZones = new String[operatorList.size()];
			for (int i = 0; i < operatorList.size(); i++) {
				operatorZones[i] = operatorList.get(i).getName();
			}
		}

		return operatorZones;
	}

	// ----- StopLines (paragens-linhas) -----
	void createStopLine(StopLine sl) {
		getStopLineDao().create(sl);
	}

	void deleteStopLine(StopLine sl) {
		getStopLineDao().delete(sl);
	}

	void updateStopLine(StopLine sl) {
		getStopLineDao().update(sl);
	}

	List<StopLine> getAllStopLines() {
		return getStopLineDao().queryForAll();
	}

	public List<StopLine> getStopLinesOfStop(Stop stop) {
		List<StopLine> res = null;
		try {
			// Filters on the foreign stop field, matching StopLines that point to this stop; null
			// if the query throws.
			res = getStopLineDao().queryBuilder().where().eq("stop", stop).query();
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
	}

	// ----- Lines (Linhas) -----
	void createLine(Line l) {
		getLineDao().create(l);
	}

	void updateLine(Line l) {
		getLineDao().update(l);
	}

	void deleteLine(Line l) {
		getLineDao().delete(l);
	}

	List<Line> getAllLines() {
		QueryBuilder<Line, Integer> builder = getLineDao().queryBuilder();
		// The query orders by CompanyId as text; the sort below then orders by the number formed
		// from each CompanyId's digits. For example "3", "12A" and "N" sort as 3, 12, 10000000, so
		// codes without digits go last. Collections.sort is stable, so equal numbers such as "12A"
		// and "12B" keep their text order. If the query throws, lines stays null when it reaches
		// the sort.
		builder.orderBy("CompanyId", true);

		List<Line> lines = null;
		try {
			lines = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		Collections.sort(lines, (line, t1) -> {
			String cLineId = line.getCompanyId().replaceAll("\\D", "");
			String compLineId = t1.getCompanyId().replaceAll("\\D", "");

			int lineId = (cLineId.isEmpty() ? 10000000 : Integer.parseInt(cLineId));
			int compId = (!compLineId.isEmpty() ? Integer.parseInt(compLineId) : 10000000);
			return lineId - compId;
		});

		return lines;
	}

	/**
	 * Distinct lines.
	 *
	 * @Return all Lines distinct on Id.
	 */
	List<Line> getAllDistinctLines() {
		Utils.print("Getting distinct lines");
		List<Line> lines = null;
		try {
			// Groups by id so each id appears once, then sorts with Line's natural ordering.
			lines = getLineDao().queryBuilder().groupBy("id").query();
			Collections.sort(lines);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lines;
	}

	/**
	 * Keeps only lines whose CompanyId is made of digits only, then orders them numerically. For
	 * example "10", "2" and "2A" give "2", "10"; "2A" is removed. Returns null if the query
	 * throws.
	 */
	List<Line> getAllDistinctLinesExceptVariants(){
		Utils.print("Getting distinct lines");
		List<Line> lines = null;
		try {
			lines = getLineDao().queryBuilder().groupBy("id").query();
		} catch (Exception e) {
			e.printStackTrace();
			return  null;
		}

		if (lines != null && lines.size() > 0) {
			Line firstLine = lines.get(0);
			boolean isAlwaysNumeric = StringUtils.isNumeric(firstLine.getCompanyId());
			Iterator<Line> iter = lines.iterator();
			while (iter.hasNext()) {
				Line line = iter.next();
				if (!StringUtils.isNumeric(line.getCompanyId())) {
					iter.remove();
				}
			}
			Collections.sort(lines, (line, t1) -> {
				if(Integer.parseInt(line.getCompanyId()) > Integer.parseInt(t1.getCompanyId())) {
					return 1;
				}else {
					return -1;
				}
			});
		}

		return lines;
	}

	/********************************************************************************
	 * GETTERS / GETTERS DE ARRAYS
	 ********************************************************************************/

	List<Line> getLinesOfOperatorID(int operatorId) {
		Utils.print("Getting lines for operator " + operatorId);
		List<Line> results = null;
		try {
			// All lines of the operator with no dedup or ordering, null if the query throws.
			results = getLineDao().queryBuilder().where().eq(Line.OPERATOR_ID, operatorId).query();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return results;
	}

	List<Line> getDistinctLinesOfOperatorID(int operatorID) {
		Utils.print("Getting distinct lines for operator");
		List<Line> results = null;
		try {
			// Keeps only the rows of this operator with hasReturn true.
			results = getLineDao().queryBuilder().where().eq("hasReturn", true).and().eq("operatorId", operatorID)
					.query();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * One entry per line of the operator, in query order: the name followed by " (Volta)" when the
	 * line has a return, " (Ida)" otherwise. Null when the query failed.
	 */
	String[] getLinesArrayOfOperatorID(int operatorId) {
		String[] result = null;

		List<Line> lines = getLinesOfOperatorID(operatorId);
		if (lines != null) {
			result = new String[lines.size()];
			for (int i = 0; i < lines.size(); i++) {
				if (lines.get(i).hasReturn()) {
					result[i] = lines.get(i).getName() + " (Volta)";
				} else {
					result[i] = lines.get(i).getName() + " (Ida)";
				}
			}
		}

		return result;
	}

	/**
	 * Returns the first line stored under this id, or null when none exists or the query throws.
	 */
	public Line getLine(int idLine) {

		try {
			List<Line> results = getLineDao().queryBuilder().where().eq("id", idLine).query();
			if (results == null || results.size() == 0) {
				return null;
			}
			return results.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// Recebe a ida ou volta
	public Line getLine(int id_line, boolean ida_ou_volta) {

		boolean hasReturn;

		// A true argument selects the row with hasReturn false, and a false argument selects the
		// row with hasReturn true.
		if (ida_ou_volta) {
			hasReturn = false;
		} else {
			hasReturn = true;
		}
		try {
			List<Line> results = getLineDao().queryBuilder().where().eq("id", id_line).and().eq("hasReturn", hasReturn)
					.query();
			if (results == null || results.size() == 0) {
				return null;
			}
			return results.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Matches CompanyId against the integer code; the first match is returned, null otherwise.
	 */
	Line getLineByCode(int idCompanyLine) {

		try {
			List<Line> results = getLineDao().queryBuilder().where().eq("CompanyId", idCompanyLine).query();
			if (results == null || results.size() == 0) {
				return null;
			}
			return results.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * String variant of the code lookup; a null or empty code returns null without querying.
	 */
	Line getLineByCode(String idCompanyLine) {
		if (Utils.stringIsNullOrEmpty(idCompanyLine))
			return null;

		try {
			List<Line> results = getLineDao().queryBuilder().where().eq("CompanyId", idCompanyLine).query();
			if (results == null || results.size() == 0) {
				return null;
			}
			return results.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**********************************
	 * GETTERS & SETTERS EM LISTAS (BULK)
	 **********************************/

	void saveBulkDistritos(List<Distrito> distritos) {
		// Each bulk save inserts every element of the list; RuntimeExceptionDao rethrows SQL
		// errors as runtime exceptions, so a failure surfaces to the caller.
		getDistritoDao().create(distritos);
	}

	void saveBulkConcelhos(List<Concelho> concelhos) {
		getConcelhoDao().create(concelhos);
	}

	void saveBulkFreguesias(List<Freguesia> freguesias) {
		getFreguesiaDao().create(freguesias);
	}

	void saveBulkOperatorZones(List<OperatorZone> operatorZones) {
		getOperatorZoneDao().create(operatorZones);
	}

	void saveBulkStops(List<Stop> stops) {
		getStopDao().create(stops);
	}

	void saveBulkLines(List<Line> lines) {
		getLineDao().create(lines);
	}

	void saveBulkStopLines(List<StopLine> stopsLines) {
		getStopLineDao().create(stopsLines);
	}

	void saveBulkContacts(List<MyINFOContact> contacts){
		getMyINFOContactDao().create(contacts);
	}

	void saveBulkContactItems(List<MyINFOContactItem> contactItems){
		getMyINFOContactItemDao().create(contactItems);
	}

	/*********************************
	 * LIMPA A BD **************
	 ***********************************/
	// Apaga tudo que diga respeito a rede e contactos

	void deleteAllNetworkData() {
		Utils.print("deleteAllNetworkData");
		try {
			TableUtils.dropTable(connectionSource, StopLine.class, true);
			TableUtils.dropTable(connectionSource, Stop.class, true);
			TableUtils.dropTable(connectionSource, Line.class, true);
			TableUtils.dropTable(connectionSource, OperatorZone.class, true);
			TableUtils.dropTable(connectionSource, Distrito.class, true);
			TableUtils.dropTable(connectionSource, Concelho.class, true);
			TableUtils.dropTable(connectionSource, Freguesia.class, true);
			TableUtils.dropTable(connectionSource, MyINFOContact.class, true);
			TableUtils.dropTable(connectionSource, MyINFOContactItem.class, true);

			TableUtils.createTable(connectionSource, Line.class);
			TableUtils.createTable(connectionSource, Stop.class);
			TableUtils.createTable(connectionSource, StopLine.class);
			TableUtils.createTable(connectionSource, OperatorZone.class);
			TableUtils.createTable(connectionSource, Distrito.class);
			TableUtils.createTable(connectionSource, Concelho.class);
			TableUtils.createTable(connectionSource, Freguesia.class);
			TableUtils.createTable(connectionSource, MyINFOContact.class);
			TableUtils.createTable(connectionSource, MyINFOContactItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----- Notifications (notificacoes) -----
	void createNotification(BNotification b) {
		// createIfNotExists skips the insert when a notification with the same id is already
		// stored.
		getNotificationsDao().createIfNotExists(b);
		Utils.print("Saved");
	}

	private void updateNotification(BNotification b) {
		getNotificationsDao().update(b);
	}

	void deleteNotification(BNotification b) {
		getNotificationsDao().delete(b);
	}

	/**
	 * Notifications newest first by date; with activeOnly only rows with active true. An SQL error
	 * yields an empty list, never null.
	 */
	List<BNotification> getAllNotifications(boolean activeOnly) {
		try {
			QueryBuilder<BNotification, Integer> builder = getNotificationsDao().queryBuilder();
			if (activeOnly){
				builder.where().eq("active", true);
			}
			builder.orderBy("date", false);
			return builder.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return new ArrayList<>();
	}

	List<BNotification> getUnseenNotifications() {
		try {
			// Unseen and active notifications, in no set order; empty list on error.
			return getNotificationsDao().queryBuilder().where().eq("seen", false).and().eq("active", true).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();

	}

	/**
	 * Marks every stored notification seen, active or not, with one update per row.
	 */
	void markAsSeen() {
		List<BNotification> notifications = getAllNotifications(false);
		for (BNotification bn : notifications) {
			bn.setSeen(true);
			updateNotification(bn);
		}
	}

	/**
	 * Sets the flag on the object and writes the whole row back.
	 */
	void setNotificationActive(BNotification notification, boolean active){
		notification.setActive(active);
		updateNotification(notification);
	}

	boolean notificationExists(BNotification notification){
		// Checks by id only, ignoring the other fields.
		return getNotificationsDao().idExists(notification.getId());
	}
}
