package pt.beware.buscore.misc;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Google Play services checks for the maps and location screens.
 */
public class GooglePlay {
    private static final int REQUEST_CODE_INSTALL = 9000;

    /**
     * True only when Play services answer SUCCESS; any failure of the check counts as not
     * available.
     */
    public static boolean isAvailable(Activity activity) {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows Play services' own install/update dialog for the current problem, when it has one.
     */
    public static void displayGooglePlayInstallerDialog(Activity activity) {
        try {
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int result = availability.isGooglePlayServicesAvailable(activity);
            Dialog dialog = availability.getErrorDialog(activity, result, REQUEST_CODE_INSTALL);
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
