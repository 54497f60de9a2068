package pt.beware.buscore.profiles;

import pt.beware.buscore.BusCore;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.domain.Operator;

/**
 * What the built flavour offers, and its identity on the operator's servers.
 */
public class BusProfile {
    private static final int OPERATOR_ID = 12;
    private static final int CUSTOMER_ID = 3;
    private static final int NOTIFICATIONS_APP_ID = 7;
    private static final String ID_FILENAME = "buscore_uid";
    private static final int TUTORIAL_SLIDES = 3;

    /**
     * Name of an operator stored with the network, or null when it is not stored.
     */
    public static String operatorNameWithOperatorID(int operatorID) {
        Operator operator = Data.getInstance().getOperatorByID(operatorID);
        return operator != null ? operator.getOperatorName() : null;
    }

    public int getOperatorID() { return OPERATOR_ID; }
    public int getCustomerID() { return CUSTOMER_ID; }
    public int getNotificationsAppID() { return NOTIFICATIONS_APP_ID; }
    public String getIDFilename() { return ID_FILENAME; }
    public int getNotificationWelcomeMessage() { return R.string.notifications_welcome; }
    public String getPlacesAPIKey() { return BusCore.getInstance().getString(R.string.places_api_key); }

    /**
     * The language the user chose, or the default one.
     */
    public String getLang() { return SPManager.getLanguage(); }
    public boolean isMultiLanguage() { return true; }

    public boolean hasCICs() { return true; }
    public boolean generateDB() { return true; }
    public boolean hasPreloadedDB() { return false; }
    public boolean notificationsEnabled() { return false; }
    public boolean hasFirebaseNotifications() { return true; }
    public boolean hasFirebaseAnalytics() { return true; }
    public boolean hasTutorial() { return true; }
    public int getTutorialSlideNumber() { return TUTORIAL_SLIDES; }

    public boolean hasAddressSearch() { return true; }
    public boolean hasSearchByLine() { return true; }
    public boolean hasSearchByStop() { return true; }
    public boolean hasDestinationsByOrigin() { return true; }
    public boolean hasODFilter() { return true; }
    public boolean switchOD() { return true; }
    public boolean showLinesInSchedulesResults() { return true; }
    public boolean showNamesInSchedulesResults() { return false; }

    public boolean hasETA() { return true; }
    public boolean hasFindBus() { return true; }
    public boolean hasNetworkFilteredByStopLine() { return true; }
    public boolean useMapClustering() { return true; }
    public boolean showOperatorZoneInMap() { return true; }
    public boolean showQrCode() { return true; }
    public boolean showZoneInSpine() { return true; }

    public boolean pricesEnabled() { return true; }
    public boolean hasPricesWithOverflow() { return true; }
    public boolean hasPricesJson() { return false; }
}
