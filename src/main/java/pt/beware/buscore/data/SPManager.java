package pt.beware.buscore.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pt.beware.buscore.BusCore;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Favorite;
import pt.beware.buscore.profiles.Config;

/**
 * Access to shared preferences.
 */
public class SPManager {
    /**
     * Built lazily from the app name, for example "BUS" gives "BUS_PREFS". APP_PREFS stays null
     * until init runs.
     */
    private static String PREFS_NAME;
    private static String APP_PREFS;
    private static final String CURRENT_CIC_PREF = "current_cic";
    private static final String FIRST_TIME = "first_time";
    private static final String STORE_REG_ID = "store_reg_id";
    private static final String FAVORITE_DATA = "favorite_data";
    private static final String LOCATION_LAT = "location_lat";
    private static final String LOCATION_LON = "location_lon";
    private static final String LOCATION_PROVIDER = "location_provider";
    private static final String FAVORITES_SHARED_PREFS = "favorites_shared_prefs";
    private static final String USER_DATA = "user_data";
    private static final String DONE_TUTORIAL = "done_tutorial";
    private static final String LANGUAGE = "APP_LANG";

    private static final int DEFAULT_CURRENT_CIC = -1;
    private static final boolean DEFAULT_FIRST_TIME = true;
    /**
     * Read once when the class loads, so BusCore must already be initialised by then.
     */
    private static final String DEFAULT_LANG = BusCore.getInstance().getResources().getString(R.string.flavor_lang);

    private static String getPrefsName() {
        if (PREFS_NAME == null) {
            PREFS_NAME = BusCore.getInstance().getString(R.string.app_name).toUpperCase() + "_PREFS";
        }
        return PREFS_NAME;
    }

    /**
     * Each accessor calls this first so that APP_PREFS is set before the preferences are opened.
     */
    private static void init() {
        APP_PREFS = getPrefsName();
    }

    /**
     * @return CIC interface, in model/pojo format
     */
    public static CIC getCurrentCIC() {
        // The stored id defaults to -1 when unset; VersionsManager.getCIC then returns null unless
        // a CIC has that id.
        init();
        return VersionsManager.getCIC(getParameter(BusCore.getInstance(), CURRENT_CIC_PREF, DEFAULT_CURRENT_CIC));
    }

    /**
     * Save CIC interface
     *
     * @param cicId CIC id
     */
    public static void saveCurrentCIC(int cicId) {
        init();
        setParameter(BusCore.getInstance(), CURRENT_CIC_PREF, cicId);
    }

    /**
     * Get app configured language
     *
     * @return app configured language
     */
    public static String getLanguage() {
        init();
        String locale = Locale.getDefault().getISO3Country();
        // Defaults to "pt" when the profile is single-language, the country code is empty, or it
        // starts with pt or prt; otherwise it defaults to "en". A saved choice always wins.
        String defaultLanguage = !Config.getProfile().isMultiLanguage() || locale.equals("") || locale.toLowerCase().startsWith("pt") || locale.toLowerCase().startsWith("prt") ? "pt" : "en";
        return getStringParameter(BusCore.getInstance(), LANGUAGE, defaultLanguage);
    }

    /**
     * Set app language
     *
     * @param language Language
     */
    public static void setLanguage(String language) {
        init();
        setParameter(BusCore.getInstance(), LANGUAGE, language);
    }

    /**
     * Save CIC interface
     *
     * @param cic CIC
     */
    public static void saveCurrentCIC(CIC cic) {
        init();
        setParameter(BusCore.getInstance(), CURRENT_CIC_PREF, cic.getId());
    }

    /**
     * Gets if the user opened the app for the first time
     *
     * @return first time app is opened
     */
    public static boolean isFirstTime() {
        init();
        return getParameter(BusCore.getInstance(), FIRST_TIME, DEFAULT_FIRST_TIME);
    }

    /**
     * Sets if the user opened the app for the first time
     *
     * @param firstTimeAppOpened first time app is opened
     */
    public static void setFirstTime(boolean firstTimeAppOpened) {
        init();
        setParameter(BusCore.getInstance(), FIRST_TIME, firstTimeAppOpened);
    }

    /**
     * Set store registration id for push
     *
     * @param regId registration id
     */
    public static void setStoreRegistrationID(String regId) {
        init();
        setParameter(BusCore.getInstance(), STORE_REG_ID, regId);
    }

    /**
     * Gets store registration id for push
     *
     * @return store registration id
     */
    public static String getStoreRegistrationID() {
        init();
        // Returns null when no id has been stored.
        return getStringParameter(BusCore.getInstance(), STORE_REG_ID, null);
    }

    /**
     * Save favorites in json format
     *
     * @param favorites favorites
     */
    public static void setFavoritesData(List<Favorite> favorites) {
        String favString = new Gson().toJson(favorites);
        init();
        setParameter(BusCore.getInstance(), FAVORITE_DATA, favString);
    }

    /**
     * Obtain all favorites
     *
     * @return Favorites data
     */
    public static List<Favorite> getFavoritesData() {
        init();
        String data = getStringParameter(BusCore.getInstance(), FAVORITE_DATA, null);
        if (data == null) {
            return null;
        }
        Gson gson = new Gson();
        // The list is copied into an ArrayList so callers can change it; the list from
        // Arrays.asList has a fixed size.
        Favorite[] values = gson.fromJson(data, Favorite[].class);
        return new ArrayList<>(Arrays.asList(values));
    }


    /**
     * Gets current device location
     *
     * @return - location from app lastTime use
     */
    public static Location getCurrentLocation() {
        // It returns null unless both latitude and longitude are stored. Coordinates are kept as
        // strings to keep full double precision.
        init();
        Location currentLocation = null;
        String currentLat = getStringParameter(BusCore.getInstance(), LOCATION_LAT, null);
        String currentLon = getStringParameter(BusCore.getInstance(), LOCATION_LON, null);
        if (currentLat != null && currentLon != null) {
            String provider = getStringParameter(BusCore.getInstance(), LOCATION_PROVIDER, null);
            currentLocation = new Location(provider);
            currentLocation.setLatitude(Double.parseDouble(currentLat));
            currentLocation.setLongitude(Double.parseDouble(currentLon));
        }
        return currentLocation;
    }

    /**
     * Set last location from location service
     *
     * @param location current location
     */
    public static void setCurrentLocation(Location location) {
        // A null location is ignored, so the last saved location is kept.
        if (location != null) {
            init();
            setParameter(BusCore.getInstance(), LOCATION_LAT, String.valueOf(location.getLatitude()));
            setParameter(BusCore.getInstance(), LOCATION_LON, String.valueOf(location.getLongitude()));
            setParameter(BusCore.getInstance(), LOCATION_PROVIDER, location.getProvider());
        }
    }

    /**
     * @return true if favorites are stored in shared preferences
     */
    public static boolean hasFavoritesInSharedPrefs() {
        init();
        return getParameter(BusCore.getInstance(), FAVORITES_SHARED_PREFS, false);
    }

    /**
     * Set if favorites are stored in shared preferences
     *
     * @param hasOldFavorites has old favorites
     */
    public static void setFavoritesInSharedPrefs(boolean hasOldFavorites) {
        init();
        setParameter(BusCore.getInstance(), FAVORITES_SHARED_PREFS, hasOldFavorites);
    }

    /**
     * Sets value for if tutorial is completed
     *
     * @param doneTutorial if tutorial is completed
     */
    public static void setDoneTutorial(boolean doneTutorial) {
        init();
        setParameter(BusCore.getInstance(), DONE_TUTORIAL, doneTutorial);
    }

    /**
     * Gets value for if tutorial is completed
     *
     * @return if tutorial is completed
     */
    public static boolean getDoneTutorial() {
        init();
        return getParameter(BusCore.getInstance(), DONE_TUTORIAL, false);
    }

    /**
     * Gets shared preferences
     *
     * @param context context
     * @return shared preferences
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Sets parameter of type integer
     *
     * @param context context
     * @param key     parameter key
     * @param value   parameter value
     */
    public static void setParameter(Context context, String key, int value) {
        // apply writes asynchronously, so a read made straight after this call sees the in-memory
        // value.
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Sets parameter of type String
     *
     * @param context context
     * @param key     parameter key
     * @param value   parameter value
     */
    public static void setParameter(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Sets parameter of type boolean
     *
     * @param context context
     * @param key     parameter key
     * @param value   parameter value
     */
    public static void setParameter(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Gets parameter of type integer
     *
     * @param context context
     * @param key     key
     * @param value   default value
     * @return parameter of integer type
     */
    public static int getParameter(Context context, String key, int value) {
        return getSharedPreferences(context).getInt(key, value);
    }

    /**
     * Gets parameter of type boolean
     *
     * @param context context
     * @param key     key
     * @param value   default value
     * @return parameter of boolean type
     */
    public static boolean getParameter(Context context, String key, boolean value) {
        return getSharedPreferences(context).getBoolean(key, value);
    }

    /**
     * Gets parameter of type String
     *
     * @param context context
     * @param key     key
     * @param value   default value
     * @return parameter of String type
     */
    public static String getStringParameter(Context context, String key, String value) {
        return getSharedPreferences(context).getString(key, value);
    }
}
