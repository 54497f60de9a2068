/*
 * Runs the app's startup screen and hands off to the tutorial or to MainActivity. onCreate may ask
 * Data for a versions update, and each onResume shows the loading overlay, applies the language,
 * registers the stored push token, starts network services through NetworkManager and may fetch
 * notifications. NetworkManager reports back through the NetworkInterface callbacks below, which
 * update the loading text, show a retry or fatal-error dialog, show the CIC picker fragment, or
 * finish startup. Finishing startup prunes favorites per CIC, resets the DAOs, loads shared
 * objects and starts the next activity before closing this one. The UI helpers post their work
 * through runOnUiThread, so any thread can call them.
 */
package pt.beware.buscore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.FirebaseApp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.NetworkInterface;
import pt.beware.buscore.data.NetworkManager;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.fragments.CICListFragment;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.services.BusServices;
import pt.beware.buscore.services.NotificationServices;
import pt.beware.buscore.utils.Utils;

/**
 * <h1>SplashScreen</h1>
 * <p>Ecrã inicial de arranque</p>
 */

public class SplashScreen extends BasicActivity implements NetworkInterface {

    /**
     * Log tag used for the push-token registration messages.
     */
    public static final String TAG = "Firebase";

    /**
     * Holds this activity. It is set first in onCreate and read by setupLayoutForNavbar,
     * registerPushNotifications and prepareLanguage.
     */
    private Context context;
    /**
     * Created in onCreate, handed to NetworkManager.getInstance in startServices, and returned by
     * getBusServices.
     */
    private BusServices busServices;

    //##--------------------- View binding ---------------------###
    @BindView(R.id.loading_container)
    LinearLayout loadingContainer;
    /**
     * Text under the loader. It is made visible only when showLoadingWithMessage receives a
     * non-null message.
     */
    @BindView(R.id.loading_message)
    TextView loadingMessage;
    /**
     * Given bottom padding equal to the navigation bar height in setupLayoutForNavbar.
     */
    @BindView(R.id.splash_background)
    ImageView splashBackground;
    /**
     * Hosts the CIC list fragment and gets the same bottom padding as the background.
     */
    @BindView(R.id.main_fragment_container)
    RelativeLayout fragmentContainer;
    //##----------------------------------------------------------###

    //##----------------------------------------------------------###
    //##-------------------- Activity lifecycle ------------------###
    //##----------------------------------------------------------###
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window adjustment and setContentView must come before ButterKnife.bind, because
        // binding looks the views up in the inflated layout. Until then the bound fields are null.
        super.onCreate(savedInstanceState);
        // Get activity context
        context = this;

        // Adjust layout to display behind status bar
        Utils.adjustLayoutWindow(getWindow());

        // Set content view
        setContentView(R.layout.activity_splash_screen);

        // Instantiate Bus Services
        busServices = new BusServices(this);

        // Initialize butter knife
        ButterKnife.bind(this);

        // Verifica se está configurado CICs
        if (!Config.getProfile().hasCICs() ||
                (SPManager.getCurrentCIC() != null && Config.getProfile().hasCICs())) {
            // The condition reduces to "no CICs in the profile, or a current CIC is stored". The
            // update is skipped only when the profile uses CICs and none has been chosen yet, for
            // example on a first launch.
            Data.getInstance().getVersionsUpdate();
        }
    
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs once the window is attached, so the decor view's root insets can be read. Any
        // failure inside is caught and only printed.
        setupLayoutForNavbar();
    }

    private void setupLayoutForNavbar() {
        try {
            // Starts at -1, so no padding is applied unless a positive height is found.
            int nbh = -1;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // On M and later the bottom system-window inset is read from the decor view. An
                // exception here lands in the catch and leaves the padding unchanged.
                nbh = getWindow()
                        .getDecorView()
                        .getRootWindowInsets()
                        .getSystemWindowInsetBottom();
            } else {
                // Get the height of the navigation bar (if it's shown)
                @SuppressLint("InternalInsetResource") int resourceId = this.context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                // getIdentifier returns 0 when the resource does not exist, so the size is read
                // only for a positive id.
                if (resourceId > 0) {
                    nbh = context.getResources().getDimensionPixelSize(resourceId);
                }
            }
            // Both views get the same padding; for example, a 126 px bar gives 126 px of bottom
            // padding on each. Zero leaves the layout as inflated.
            if (nbh > 0) {
                splashBackground.setPadding(0, 0, 0, nbh);
                fragmentContainer.setPadding(0, 0, 0, nbh);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, so back closes the activity even while the CIC list
        // fragment is on the back stack.
        finish();
    }

    @Override
    protected void onResume() {
        // The whole startup sequence below runs on every resume, not only after onCreate.
        super.onResume();

        // Show loading with no message
        showLoadingWithMessage(null);

        // Prepara linguagem
        prepareLanguage();

        // Register notifications
        registerPushNotifications();

        // Iniciar os serviços
        startServices();

        // Check notifications if enabled
        if (Config.getProfile().notificationsEnabled()) {
            checkNotifications();
        }
    }

    //##----------------------------------------------------------###
    //##------------------------- Methods ------------------------###
    //##----------------------------------------------------------###

    private void registerPushNotifications() {
        // Check internet
        if (!Utils.isInternetAvailable()) {
            // Without internet, registration is skipped and nothing here retries it.
            return;
        }

        // Initializes the default FirebaseApp only when none exists, so repeated resumes do not
        // initialize it twice.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }

        // Return token firebase
        String fbToken = SPManager.getStoreRegistrationID();

        // Check if token is not empty
        if (fbToken != null && !fbToken.equals("")) {
            // Check if contains firebase configs
            if(Config.getProfile().hasFirebaseNotifications()) {
                // Reached only with a non-empty stored token and a profile that enables Firebase
                // notifications.
                Log.v(TAG, "Firebase initialized, sent token to server.");
                NotificationServices notificationServices = new NotificationServices();
                // This value is sent as the version code if the package lookup below fails.
                int versionCode = 6;
                try {
                    PackageInfo packageInfo = BusCore.getInstance().getPackageManager().getPackageInfo(BusCore.getInstance().getPackageName(), 0);
                    // Replaced by the installed package's versionCode when the lookup succeeds.
                    versionCode = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Sends the token, customer ID, notifications app ID and version code.
                // subscribeOn(io) runs the request on an I/O thread, and the outcome is only
                // logged on the main thread, so startup neither waits for nor depends on it.
                notificationServices
                        .registerNotificationsService(fbToken, Config.getProfile().getCustomerID(),
                                Config.getProfile().getNotificationsAppID(), versionCode)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(m -> Log.v(TAG, "Firebase token registered on server"),
                                e -> Log.v(TAG, "Firebase token NOT registered on server")
                        );
            }
        }
    }


    /**
     * Single-language profiles always switch to "pt". Multi-language profiles use the language
     * stored in SPManager.
     */
    private void prepareLanguage() {
        if (!Config.getProfile().isMultiLanguage()) {
            //No multi-language support - set default to portuguese
            super.changeLanguage("pt", context);
        } else {
            super.changeLanguage(SPManager.getLanguage(), context);
        }
    }

    private void showLoadingWithMessage(final String message) {
        SplashScreen.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null checks cover calls made before binding or after the fields are cleared.
                if (loadingContainer != null && loadingContainer.getVisibility() != View.VISIBLE) {
                    loadingContainer.setVisibility(View.VISIBLE);
                }

                // A null message only reveals the container and leaves the current text and its
                // visibility as they are.
                if (message != null && loadingMessage != null) {
                    loadingMessage.setText(message);

                    if (loadingMessage.getVisibility() != View.VISIBLE) {
                        loadingMessage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void hideLoading() {
        SplashScreen.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingContainer != null) {
                    // Hides both views, whatever message was shown.
                    loadingContainer.setVisibility(View.GONE);
                }

                if (loadingMessage != null) {
                    loadingMessage.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showNoInternetPopup() {
        showOKDialog(
                getString(R.string.title_alert),
                getString(R.string.general_no_internet),
                getString(R.string.text_button_ok),
                () -> {
                    // OK restarts this screen with the same intent, so the full startup sequence
                    // runs again.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                });
    }

    private void showFatalErrorPopup() {
        showOKDialog(
                getString(R.string.title_error_downloading),
                getString(R.string.message_error_downloading),
                getString(R.string.text_button_ok),
                new Runnable() {
                    @Override
                    public void run() {
                        // OK only closes the activity. No retry is offered.
                        finish();
                    }
                });
    }

    public BusServices getBusServices() {
        // Returns the same instance that startServices hands to NetworkManager.
        return busServices;
    }










    //##----------------------------------------------------------###
    //##--------------------------- Logic ------------------------###
    //##----------------------------------------------------------###
    /**
     * Start network services
     */
    private void startServices() {
        // Passes this activity as the NetworkInterface listener. The callbacks below receive the
        // outcome.
        NetworkManager.getInstance(busServices).startServices(this);
    }

    //##----------------------------------------------------------###
    //##---------------- Network services callbacks --------------###
    //##----------------------------------------------------------###


    @Override
    public void willUpdate() {
        // Switches the loader to show the updating text.
        showLoadingWithMessage(getString(R.string.updating_message));
    }

    @Override
    public void noNetworkData() {
        Utils.print("noNetworkData");
        // Shows the retry dialog, which restarts the activity.
        showNoInternetPopup();
    }

    /**
     * Network services done loading
     */
    @Override
    public void networkComplete() {
        Utils.print("networkComplete");
        // Profiles without CICs go straight on. With CICs, closeCICListFragment pops the picker
        // and then calls goToNextActivity, popping nothing if the picker was never shown.
        if (!Config.getProfile().hasCICs()) {
            goToNextActivity();
        } else {
            closeCICListFragment();
        }
    }

    @Override
    public void fatalError() {
        Utils.print("fatalError");
        // Shows the error dialog, whose OK closes the activity.
        showFatalErrorPopup();
    }

    @Override
    public void showCICList(List<CIC> cicList) {
        Utils.print("showCICList");
        // Replaces the loader area with the CIC picker for the given list.
        showCICListFragment(cicList);
    }

    private void showCICListFragment(List<CIC> cicList) {
        // Sets the light-bar flags, then replaces the container's content with the picker tagged
        // "CIC_LIST_FRAGMENT". The transaction goes on the back stack so closeCICListFragment can
        // pop it. The four animations are enter, exit, pop-enter and pop-exit.
        this.runOnUiThread(() -> {
            setStatusBarDark(true);
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                    .replace(R.id.main_fragment_container,
                            CICListFragment.getInstance("fromSplashScreen", cicList),
                            "CIC_LIST_FRAGMENT")
                    .addToBackStack(null)
                    .commit();
        });
    }

    public void closeCICListFragment() {
        // Runs on the UI thread in a fixed order: pop the picker, dismiss the processing dialog,
        // clear the light-bar flags, then continue startup.
        this.runOnUiThread(() -> {
            getSupportFragmentManager().popBackStack();
            dismissProcessingDialog();
            setStatusBarDark(false);
            goToNextActivity();
        });
    }

    public void setStatusBarDark(boolean lightBar) {
        // true assigns exactly the light status bar flag, plus the light navigation bar flag on O
        // and later, replacing any other visibility flags. false clears bits and keeps the rest.
        // Below M neither branch changes anything.
        if (lightBar) {
            // Set status bar to dark
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            // Set status bar to light
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Clears only the light status bit. For example, LIGHT_STATUS|LIGHT_NAV becomes
                // LIGHT_NAV here, and the O step below then leaves 0.
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Clears the light navigation bar flag too, keeping the others.
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
    }

    private void checkNotifications() {
        if (Utils.isInternetAvailable()) {
            NotificationServices ns = new NotificationServices();
            // Fetches notifications only when online. Errors are swallowed and do not affect
            // startup.
            ns.getNotifications(Config.getProfile().getNotificationsAppID(), Config.getProfile().getCustomerID())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(notifications -> {
                        if(notifications != null) {
                            // A null result is ignored. Otherwise BNotification processes the
                            // server list.
                            BNotification.processNotificationsFromServer(notifications);
                        }
                    }, error -> {
                    });
        }
    }

    /**
     * The first lookup uses cicId -1 when the profile has no CICs or no current CIC is stored. Per
     * the existing comment, a non-empty result from checkAndDeleteFavorites counts as favorites
     * removed. The block after it runs only for CIC profiles with a current CIC, until the
     * shared-preferences flag is set.
     */
    private void goToNextActivity() {
        // Remove all favorites that are not associated to current CIC
        int cicId = (Config.getProfile().hasCICs() && SPManager.getCurrentCIC() != null)
                ? SPManager.getCurrentCIC().getId() : -1;

        // Will tell if there were any removed favorites
        boolean removed = Data.getInstance().checkAndDeleteFavorites(cicId).size() > 0;

        // Validate whether favorites were retrieve from shared preferences already
        if (!SPManager.hasFavoritesInSharedPrefs() &&
                Config.getProfile().hasCICs() && SPManager.getCurrentCIC() != null) {

            // Get current CIC
            CIC cic = SPManager.getCurrentCIC();

            // Get remaining CICs
            List<CIC> remainingCICs = Data.getInstance().getRemainingCICsForFavorites();
            // The log reports how many other CICs will be visited.
            Log.d("SplashScreenFavorites", "There are " + remainingCICs.size() + " remaining CICs to check for favorites.");

            // If exists
            if (remainingCICs.size() > 0) {

                // Each remaining CIC other than the current one is visited in list order. The
                // current CIC was already handled through cicId above.
                for (CIC remainingCic : remainingCICs) {
                    // Retrieve favorites in the remaining CICs and store in database
                    if (remainingCic.getId() != cic.getId()) {
                        // Order matters here. Data.init with this CIC comes before
                        // getVersionsUpdate and checkAndDeleteFavorites, which both go through
                        // Data.getInstance().
                        Log.d("SplashScreenFavorites", "Data INIT with CIC " + remainingCic.getId() + " - " + remainingCic.getName());
                        // Init data to get favorites from this CIC
                        Data.init(remainingCic);
                        Log.d("SplashScreenFavorites", "Trying to trigger database OnUpgrade");
                        // Triggers database onUpgrade
                        Data.getInstance().getVersionsUpdate();
                        // Remove all favorites that are not associated to this CIC
                        Log.d("SplashScreenFavorites", "Checking if there are favorites to delete");
                        // A removal in any visited CIC is enough to show the warning.
                        if (Data.getInstance().checkAndDeleteFavorites(remainingCic.getId()).size() > 0) {
                            removed = true;
                        }
                    }
                }

                // Init Data with initial CIC
                Data.init(cic);

                // Set in shared preferences that retrieve all favorites for this CIC is done
                SPManager.setFavoritesInSharedPrefs(true);
                // Data.init(cic) above restores the current CIC after the loop. The flag is set
                // only when the remaining list was non-empty, so an empty list leaves it unset and
                // the check repeats on the next start.
                Log.d("SplashScreenFavorites", "Favorites to shared preferences done!!");
            }

        }

        // Show toast warning if there were removed favorites
        if (removed) {
            // One toast, however many CICs had favorites removed.
            showInfoToast(getString(R.string.warning_favorites_were_removed));
        }

        // Hide loading
        hideLoading();

        Utils.print("Resetting DAOs...");
        // DAOs are reset after any CIC switching above and before loadAllObjects reads data.
        Data.getInstance().resetDAOs();

        Utils.print("loading all objects...");
        SharedObjects.getInstance().loadAllObjects(this);

        // Check if the system is configured to show tutorial
        if (Config.getProfile().hasTutorial() && !SPManager.getDoneTutorial()) {
            // Shown while the profile has a tutorial that is not yet done. TutorialActivity marks
            // it done and opens MainActivity itself. This intent carries no data or extras from
            // the launching intent.
            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);
        } else {
            // A dynamic link that started the app goes on to MainActivity, which reads it.
            Intent intent = new Intent(this, MainActivity.class).setData(getIntent().getData()).putExtras(getIntent());
            // Copies the launching intent's data URI and extras onto the MainActivity intent.
            startActivity(intent);
        }

        // Disables the transition animation between the two screens.
        overridePendingTransition(0, 0);

        // Finishing keeps this screen off the back stack, so back from the next screen does not
        // return here.
        finish();
    }
}
