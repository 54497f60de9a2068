/*
 * Runs the app's single screen: a navigation drawer, a custom action bar and one container whose
 * fragments are swapped in and out, plus the journey-search state those fragments read and write
 * through getInstance(). onCreate binds the views, starts Firebase and (if the profile allows)
 * Places, loads the home fragment, seeds the origin and destination lists with copies of every
 * zone, builds the adapters and opens the next-stops screen when a dynamic link names a stop.
 * Choosing a line, an origin, a destination or a Distrito filter narrows the other side's list.
 * Each list change is followed by a synchronous rebuild of that side's adapter, which is what the
 * search screens display.
 */
package pt.beware.buscore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.NetworkInterface;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Concelho;
import pt.beware.buscore.domain.Distrito;
import pt.beware.buscore.domain.Freguesia;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.OperatorLocation;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.Tariff;
import pt.beware.buscore.domain.Trip;
import pt.beware.buscore.fragments.CICListFragment;
import pt.beware.buscore.fragments.ContactsFragment;
import pt.beware.buscore.fragments.FavoriteListFragment;
import pt.beware.buscore.fragments.FilterFragment;
import pt.beware.buscore.fragments.HomeFragment;
import pt.beware.buscore.fragments.InfoFragment;
import pt.beware.buscore.fragments.NetworkFragment;
import pt.beware.buscore.fragments.NextStopsFragment;
import pt.beware.buscore.fragments.NotificationsFragment;
import pt.beware.buscore.misc.ExpandedOperatorZoneAdapter;
import pt.beware.buscore.misc.HRArrayAdapter;
import pt.beware.buscore.misc.LineAdapter;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.services.BusServices;
import pt.beware.buscore.services.NotificationServices;
import pt.beware.buscore.utils.Utils;

/**
 * Besides the drawer item listener, the class answers the NetworkInterface callbacks (no data,
 * complete, fatal error) by showing a toast or dialog or by reloading whichever list fragment is
 * visible.
 */
public class MainActivity extends BasicActivity implements NavigationView.OnNavigationItemSelectedListener, NetworkInterface {

    /**
     * Set in onCreate and cleared in onDestroy only when it still points at this activity, so it
     * is null before the first onCreate and after the last one is destroyed.
     */
    private static MainActivity instance;
    /**
     * Stays null unless the profile has address search, so callers of getPlacesClient must handle
     * null.
     */
    private PlacesClient placesClient = null;

    /**
     * The ButterKnife-bound views below are null until ButterKnife.bind runs in onCreate, so no
     * method that touches them may run earlier.
     */
    @BindView(R.id.container_build) RelativeLayout containerBuild;
    @BindView(R.id.nav_header) RelativeLayout drawerHeader;
    @BindView(R.id.nav_view) NavigationView navigationView;
    @BindView(R.id.drawer_layout) DrawerLayout drawerLayout;
    @BindView(R.id.main_fragment_container) LinearLayout mainFragmentContainer;
    @BindView(R.id.background_container) LinearLayout backgroundContainer;
    @BindView(R.id.custom_action_bar_container) RelativeLayout customActionBarContainer;
    /**
     * A strip above the content, sized to the cutout's safe top inset while a screen is pushed on
     * the back stack and hidden at the root.
     */
    @BindView(R.id.display_cutout) View displayCutout;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * The line chosen in the search; null means the origin and destination lists are not limited
     * to one line.
     */
    private Line line;
    /**
     * The chosen line's zones in travel order for its direction; non-null only while a line is
     * set, and the origin and destination trimming in setOrigin and setDestination works on
     * indexes into it.
     */
    private List<OperatorZone> filteredByLineList;

    private OperatorZone originZone;
    private Stop originStop;
    private Distrito originDistrito;
    private Concelho originConcelho;
    private Freguesia originFreguesia;
    /**
     * Origins narrowed by the chosen destination; it is only intersected with or reset to null
     * here, and the public setter is the only way it is filled.
     */
    private List<OperatorZone> filteredByDestinationOriginList;
    /**
     * Zones matching the origin Distrito/Concelho/Freguesia filter; null means no such filter is
     * active.
     */
    private List<OperatorZone> filteredByDcfOriginList;

    private OperatorZone destinationZone;
    private Stop destinationStop;
    private Distrito destinationDistrito;
    private Concelho destinationConcelho;
    private Freguesia destinationFreguesia;
    /**
     * Destinations returned by the server for the chosen origin; null until getDestinations
     * succeeds and again after clearOrigin or clearLine.
     */
    private List<OperatorZone> filteredByOriginDestinationList;
    private List<OperatorZone> filteredByDcfDestinationList;

    private LineAdapter lineAdapter;
    private HRArrayAdapter originAdapter;
    private HRArrayAdapter destinationAdapter;

    /**
     * The zones offered right now as origins; setOriginAdapterList must be called after changing
     * it for the list on screen to follow.
     */
    private List<OperatorZone> originList;
    private List<OperatorZone> destinationList;
    /**
     * Holds Line objects, including return-direction clones, built once by setupLinesZonesStops
     * and fed to the LineAdapter.
     */
    private List<Object> lineSearchList;

    private List<Stop> stopsToShow;

    /**
     * Null until set or first read through getDepartureDate, which fills in a default.
     */
    private Calendar departureDate;
    private Calendar returnDate;
    /**
     * Sent with the destinations request, so it affects which destinations the server returns for
     * an origin.
     */
    private boolean isDirectTrip = true;

    private List<Tariff.Combination> tariffCombinationList;
    private List<Tariff.Price> priceList;
    private List<Trip> departureTrips;
    private List<Trip> returnTrips;
    private Trip selectedTrip;
    /**
     * Starts true and is only changed through its setter.
     */
    private boolean isSelectedTripIda = true;
    private String tripOriginTime;
    private String tripDestinationTime;

    private String packageName;

    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Refreshed on each back stack change; stays null where Utils reports no cutout.
     */
    private DisplayCutout dpCut = null;
    private BusServices busServices;

    private HomeFragment homeFragment;

    /**
     * Lets fragments reach the shared search state; returns null whenever no MainActivity is
     * alive.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, because the home fragment is committed synchronously further down and may
        // call getInstance while it starts.
        instance = this;
        context = this;
        packageName = getPackageName();
        fragmentManager = getSupportFragmentManager();

        Utils.adjustLayoutWindow(getWindow());
        setContentView(R.layout.activity_main);

        // Must follow setContentView, since the bound views only exist after the layout is
        // inflated; setupMenu, checkConfigs and setupListeners all use them.
        ButterKnife.bind(this);

        // FirebaseApp.initializeApp throws IllegalStateException if a default app already exists,
        // so it is only called when none has been created.
        if (FirebaseApp.getApps(context).isEmpty())
            FirebaseApp.initializeApp(context);

        // The Places SDK has to be initialized with the profile's key before createClient can be
        // used.
        if (Config.getProfile().hasAddressSearch()) {
            Places.initialize(getApplicationContext(), Config.getProfile().getPlacesAPIKey());
            placesClient = Places.createClient(this);
        }

        // setupMenu has to run before checkConfigs, which tints and fills the drawer menu that
        // setupMenu wires up.
        setupMenu();
        checkConfigs();
        setupListeners();

        showBuildNumber();

        // On recreation the FragmentManager restores its fragments itself, so a second
        // HomeFragment would be stacked over the restored one; in that case the homeFragment field
        // stays null.
        if (savedInstanceState == null) {
            homeFragment = new HomeFragment();
            // commitNow runs the transaction at once and cannot be combined with addToBackStack,
            // so home is the root and the back stack count stays 0 while it shows.
            fragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .replace(R.id.main_fragment_container, homeFragment, "HOME_FRAGMENT")
                    .commitNow();
        }

        busServices = new BusServices(this);
        // The lists hold copies, so later set calls on these lists do not touch the list
        // SharedObjects keeps.
        setOriginList(new ArrayList<>(SharedObjects.getInstance().getAllZones()));
        setDestinationList(new ArrayList<>(SharedObjects.getInstance().getAllZones()));
        // Builds the line adapter and the origin and destination adapters from the two lists just
        // set, so it has to follow them.
        setupLinesZonesStops();

        // Success also fires when the intent carries no link, with null data, which is why the
        // listener checks for null before reading it.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            // The stop id is the text after the last '='; a link ending in
                            // "?stop=1234" yields "1234", and a link with no '=' gives the whole
                            // string, which then fails to parse.
                            String strStop = deepLink.toString().substring(deepLink.toString().lastIndexOf("=") + 1);

                            // getStopFromId returns null when no stop matches; such a link
                            // opens nothing.
                            Stop stop = getStopFromId(strStop);
                            if (stop == null)
                                return;

                            // Only the stop is set here, not its zone; getOriginText covers this
                            // by preferring the stop.
                            setOriginStop(stop);

                            // Pushed on the back stack so back returns to home; the back stack
                            // listener then darkens the status bar and shows the cutout strip.
                            fragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                                    .replace(R.id.main_fragment_container, NextStopsFragment.getInstance(""), "NEXT_STOPS_FRAGMENT")
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("DEEPLINK", "getDynamicLink:onFailure", e);
                    }
                });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs once the window is attached, after onCreate has bound the views it pads.
        setupLayoutForNavbar();
    }

    private void setupLayoutForNavbar() {
        // The variable first holds the resource id and then the height in pixels; getIdentifier
        // returns 0 when the dimension does not exist, so neither step runs in that case.
        int navigationResourceId = -1;
        try {
            navigationResourceId = context.getResources()
                    .getIdentifier("navigation_bar_height", "dimen", "android");
            if (navigationResourceId > 0) {
                navigationResourceId = context.getResources().getDimensionPixelSize(navigationResourceId);
            }

            // With a zero height the paddings are left as they are, so content is only lifted when
            // a navigation bar height is known.
            if (navigationResourceId > 0) {
                mainFragmentContainer.setPadding(0,0,0, navigationResourceId);

                // Keeps the spacing dimension on the left and right and adds the navigation bar
                // height at the bottom, so the build label sits above the bar.
                containerBuild.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.spacing),
                    0,
                    getResources().getDimensionPixelSize(R.dimen.spacing),
                    navigationResourceId);

                // Hands the same pixel height to the base class.
                setNavBarHeight(navigationResourceId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setupMenu() {
        // No toolbar is passed, so the toggle only follows the drawer's state and slide events;
        // the menu is opened from openMenu.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Only at the root: pushed screens already set dark status bar icons through the
                // back stack listener, and the drawer must not undo that.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    // At offset 0 the drawer is fully closed, so the home screen's light icons
                    // come back; any offset above 0 means it is partly or fully open.
                    if (slideOffset == 0)
                        setStatusBarDark(false);
                    else if (slideOffset != 0)
                        setStatusBarDark(true);
                }

                // Without this call the toggle would not track the slide offset.
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // Adds the status bar height to the header's top padding so its content starts below the
        // status bar; it runs once per onCreate, and each further call would add the height again.
        drawerHeader.setPadding(drawerHeader.getPaddingLeft(), drawerHeader.getPaddingTop() + Utils.getStatusBarHeight(getWindow()), drawerHeader.getPaddingRight(), drawerHeader.getPaddingBottom());
    }

    private void showBuildNumber() {
        TextView tvBuild = findViewById(R.id.tv_build);
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            // Builds a label such as "build 2.1.0 (57)" from the package's version name and code.
            String strBuild = "build " + pInfo.versionName + " (" + pInfo.versionCode + ")";
            tvBuild.setText(strBuild);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back stack count above 0 means a screen has been pushed over home, and the status bar and
     * cutout strip are switched to match.
     */
    private void setupListeners() {
        fragmentManager.addOnBackStackChangedListener(() -> {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                dpCut = Utils.getDisplayCutout(getWindow());
                // DisplayCutout.getSafeInsetTop exists only from API 28, hence the version check
                // next to the null check.
                if (dpCut != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ViewGroup.LayoutParams params = displayCutout.getLayoutParams();
                    // The strip takes the cutout's safe top inset as its height, so pushed
                    // screens' coloured strip covers exactly the cutout area.
                    params.height =  dpCut.getSafeInsetTop();
                    displayCutout.setLayoutParams(params);

                    displayCutout.setVisibility(View.VISIBLE);
                }
                setStatusBarDark(true);
            } else {
                // Back at home the strip is hidden and the light icons restored.
                displayCutout.setVisibility(View.GONE);
                setStatusBarDark(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the static reference stops getInstance() from returning a destroyed activity;
        // a newer activity (a language switch creates it before this one is destroyed) keeps it.
        if (instance == this)
            instance = null;
        context = null;
        packageName = null;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press and only closes.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            try {
                // While the filter screen is visible, back applies its filters instead of popping;
                // super.onBackPressed is not called in that case, so any leaving of that screen is
                // up to applyFilters.
                Fragment filterFragment = getSupportFragmentManager().findFragmentByTag("FILTER_FRAGMENT");
                if (filterFragment != null && filterFragment.isVisible() && filterFragment instanceof FilterFragment) {
                    FilterFragment ff = (FilterFragment)filterFragment;
                    ff.applyFilters();
                } else
                    super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == R.id.nav_profile) {
            Fragment fragment = fragmentManager.findFragmentByTag("PROFILE_FRAGMENT");
            if (fragment != null) {
                boolean isVisible = fragment.isVisible();
            }
        } else if (id == R.id.nav_tickets) {
            Fragment fragment = fragmentManager.findFragmentByTag("TICKETS_FRAGMENT");
            if (fragment != null) {
                boolean isVisible = fragment.isVisible();
            }
        } else if (id == R.id.nav_logoff) {
        } else if (id == R.id.nav_language) {
            // Returns without closing the drawer when the profile has a single language.
            if (!Config.getProfile().isMultiLanguage())
                return true;

            String lang = Config.getProfile().getLang().toLowerCase();
            // Any language other than "pt" switches to "pt": "PT" gives "en" and "EN" gives "pt".
            lang = lang.equals("pt") ? "en" : "pt";

            // The dialog is shown before the activity finishes and restarts in switchLanguage.
            showProcessingDialog(R.string.dialog_processing);
            switchLanguage(lang);
        } else if (id == R.id.nav_network) {
            // A new network screen is pushed only when none is visible; one that exists but sits
            // hidden lower in the back stack does not prevent a fresh one on top.
            Fragment fragment = fragmentManager.findFragmentByTag("NETWORK_FRAGMENT");
            if (fragment == null || !fragment.isVisible()) {
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                        .replace(R.id.main_fragment_container, NetworkFragment.getInstance(), "NETWORK_FRAGMENT")
                        .addToBackStack(null)
                        .commit();
            }
        } else if (id == R.id.nav_contact) {
            Fragment fragment = fragmentManager.findFragmentByTag("CONTACT_FRAGMENT");
            if (fragment == null || !fragment.isVisible()) {
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                        .replace(R.id.main_fragment_container, ContactsFragment.getInstance(), "CONTACT_FRAGMENT")
                        .addToBackStack(null)
                        .commit();
            }
        } else if (id == R.id.nav_information) {
            Fragment fragment = fragmentManager.findFragmentByTag("INFORMATION_FRAGMENT");
            if (fragment == null || !fragment.isVisible()) {
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                        .replace(R.id.main_fragment_container, InfoFragment.getInstance(), "INFORMATION_FRAGMENT")
                        .addToBackStack(null)
                        .commit();
            }
        } else if (id == R.id.nav_notification) {
            Fragment fragment = fragmentManager.findFragmentByTag("NOTIFICATIONS_FRAGMENT");
            if (fragment == null || !fragment.isVisible()) {
                // Notifications are fetched first and the screen opens from either callback, so it
                // shows after a successful fetch, a failed one or no connection at all.
                checkNotifications(new BNotification.NotificationCallback() {
                    @Override
                    public void onSuccess() {
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                                .replace(R.id.main_fragment_container, NotificationsFragment.getInstance(), "NOTIFICATIONS_FRAGMENT")
                                .addToBackStack(null)
                                .commit();
                    }

                    @Override
                    public void onError() {
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                                .replace(R.id.main_fragment_container, NotificationsFragment.getInstance(), "NOTIFICATIONS_FRAGMENT")
                                .addToBackStack(null)
                                .commit();
                    }
                });
            }
        }

        // Runs for every item except the language item on a single-language profile, which
        // returned above.
        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Tints the drawer icons, shows the flag of the current language and refreshes the
     * unseen-notifications badge.
     */
    private void checkConfigs() {
        changeNavIconsColor();

        if (Config.getProfile().isMultiLanguage()) {
            String lang = Config.getProfile().getLang().toLowerCase();
            // The Portuguese flag is shown only for "pt"; every other language code shows the
            // English flag.
            int resLang = R.drawable.menu_flag_pt;
            if (!lang.equals("pt"))
                resLang = R.drawable.menu_flag_en;

            // The language item draws its flag in its own action view, which is also why
            // changeNavIconsColor leaves it untinted.
            ImageView ivFlag = navigationView.getMenu().findItem(R.id.nav_language).getActionView().findViewById(R.id.nav_item_icon);
            ivFlag.setImageResource(resLang);
        }

        checkMenuNotifications();
    }

    /**
     * The callback may be null; it is reached on the main thread after the request, or at once on
     * the calling thread when there is no connection.
     */
    public void checkNotifications(BNotification.NotificationCallback callback) {
        if (Utils.isInternetAvailable()) {
            NotificationServices srvNot = new NotificationServices();
            // subscribeOn runs the request on the io scheduler and observeOn brings the result
            // back to the main thread, where views and fragment transactions can be touched.
            srvNot.getNotifications(Config.getProfile().getNotificationsAppID(), Config.getProfile().getCustomerID())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(notifications -> {
                        // Results go to BNotification before the callback, so a screen opened from
                        // onSuccess reads the updated notifications; a null result calls neither
                        // callback.
                        if (notifications != null) {
                            BNotification.processNotificationsFromServer(notifications);
                            if (callback != null)
                                callback.onSuccess();
                        }
                    }, error -> {
                        // Closes the processing dialog that a caller may have shown, then reports
                        // the error.
                        dismissProcessingDialog();
                        if (callback != null)
                            callback.onError();
                    });
        } else {
            // With no connection the error path is taken at once and no request is made.
            if (callback != null)
                callback.onError();
        }
    }

    /**
     * Does nothing when the profile has notifications off; otherwise the badge shows the unseen
     * count, e.g. "3" for three unseen notifications, and hides at zero.
     */
    public void checkMenuNotifications() {
        if (Config.getProfile().notificationsEnabled()) {
            RelativeLayout containerNotif = navigationView.getMenu().findItem(R.id.nav_notification).getActionView().findViewById(R.id.nav_container_notification);
            TextView tvCount = navigationView.getMenu().findItem(R.id.nav_notification).getActionView().findViewById(R.id.nav_item_notif_tv);
            if (hasUnseenNotifications()) {
                containerNotif.setVisibility(View.VISIBLE);
                tvCount.setText(String.valueOf(getUnseenNotifications().size()));
            } else {
                containerNotif.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Re-tints the icons, then unchecks every item so no drawer entry appears selected.
     */
    public void deselectAllNavIcons() {
        changeNavIconsColor();

        if (navigationView != null) {
            try {
                // Stops at the first null item; errors are printed and leave the remaining items
                // as they were.
                for (int i = 0; i < navigationView.getMenu().size(); i++) {
                    MenuItem mi = navigationView.getMenu().getItem(i);
                    if (mi == null)
                        break;
                    mi.setChecked(false);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every item with an action view except the language item gets its icon tinted with
     * drawerIcon.
     */
    private void changeNavIconsColor() {
        if (navigationView != null) {
            try {
                for (int i = 0; i < navigationView.getMenu().size(); i++) {
                    MenuItem mi = navigationView.getMenu().getItem(i);
                    if (mi == null)
                        break;
                    if (mi.getItemId() != R.id.nav_language && mi.getActionView() != null) {
                        ImageView ivMenuIcon = mi.getActionView().findViewById(R.id.nav_item_icon);

                        Drawable icon = ivMenuIcon.getDrawable();
                        // SRC_ATOP keeps the icon's shape and replaces its colour with the filter
                        // colour.
                        icon.setColorFilter(getColorByResId(R.color.drawerIcon), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves a colour resource through the context field, which is only set between onCreate and
     * onDestroy.
     */
    private int getColorByResId(int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it here.
     */
    public void setDisplayCutoutColor(int color) {
        displayCutout.setBackgroundColor(getResources().getColor(color));
    }

    /**
     * True sets the light-status-bar flag, which gives dark icons; false clears it, giving light
     * icons.
     */
    public void setStatusBarDark(boolean isDark) {
        if (isDark) {
            // On API 26+ the whole visibility value is replaced by the light status bar and light
            // navigation bar flags, so other flags set before are dropped; API 23 to 25 has only
            // the status bar flag, and below 23 nothing changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // From API 26 the light navigation bar flag is cleared too, keeping the others.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * The exit animation runs only when the bar is visible; a hidden bar is left alone.
     */
    public void showNoActionBar() {
        if (customActionBarContainer.getVisibility() == View.VISIBLE) {
            Animation a = AnimationUtils.loadAnimation(this, R.anim.translate_to_top);
            customActionBarContainer.setAnimation(a);
            customActionBarContainer.setVisibility(View.GONE);
        }

        // The drawer stays locked until enableSwipe unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Builds the bar with back popping the back stack, colours the cutout strip with the same
     * colour and shows the bar.
     */
    public void showActionBarWithTitle(String title, int resIcon, int resColor, boolean isAnimated) {
        createCustomActionBarTitle(title, resIcon, resColor, null);

        setDisplayCutoutColor(resColor);

        // Hidden first, so the bar is shown afresh on each call, even if it was already visible.
        customActionBarContainer.setVisibility(View.GONE);

        if (isAnimated) {
            Animation a = AnimationUtils.loadAnimation(this, R.anim.translate_from_top);
            customActionBarContainer.setAnimation(a);
            customActionBarContainer.setVisibility(View.VISIBLE);
        } else {
            customActionBarContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as the overload above, but a non-null listener replaces the default pop on the back
     * button.
     */
    public void showActionBarWithTitle(String title, int resIcon, int resColor, boolean isAnimated, View.OnClickListener clickListener) {
        createCustomActionBarTitle(title, resIcon, resColor, clickListener);

        setDisplayCutoutColor(resColor);

        customActionBarContainer.setVisibility(View.GONE);

        if (isAnimated) {
            Animation a = AnimationUtils.loadAnimation(this, R.anim.translate_from_top);
            customActionBarContainer.setAnimation(a);
            customActionBarContainer.setVisibility(View.VISIBLE);
        } else {
            customActionBarContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike showActionBarWithTitle, back always pops the back stack and the listener goes on the
     * right-hand icon, which is only clickable when an icon is given.
     */
    public void createCustomActionBarWithBtnAction(String title, int resIcon, int resColor, boolean isAnimated, View.OnClickListener clickListener) {
        customActionBarContainer.removeAllViews();

        //Factory Method for creating LayoutInflater
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating Action Bar with Layout
        View actionBarView = layoutInflater.inflate(R.layout.action_bar_title, null);

        RelativeLayout actionBarContainer = actionBarView.findViewById(R.id.action_bar_container);
        actionBarContainer.setBackgroundColor(getResources().getColor(resColor));

        ImageView ivBack = actionBarView.findViewById(R.id.action_bar_back);
        ivBack.setOnClickListener(view -> getSupportFragmentManager().popBackStack());

        TextView tvTitle = actionBarView.findViewById(R.id.action_bar_title);
        tvTitle.setText(title);

        ImageView ivIcon = actionBarView.findViewById(R.id.action_bar_icon);
        // resIcon -1 means no icon: the image and the listener are both left unset.
        if (resIcon != -1) {
            ivIcon.setImageResource(resIcon);
            ivIcon.setOnClickListener(clickListener);
        }

        View statusBarView = actionBarView.findViewById(R.id.status_bar_space);
        // The spacer under the status bar is shown when the status bar is taller than 24dp, or
        // otherwise on screens above 420 dpi: at 480 dpi 24dp is 72px, so a 96px bar shows it; at
        // 320 dpi a 48px bar is not above 48px and the spacer hides.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            if (statusBarHeight > Utils.convertDpToPixel(24)) {
                // The spacer takes its height from Utils.getStatusBarHeight, not from the resource
                // value read above.
                statusBarView.getLayoutParams().height = Utils.getStatusBarHeight(getWindow());
                statusBarView.setBackgroundColor(getResources().getColor(resColor));
                statusBarView.setVisibility(View.VISIBLE);
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                if (displayMetrics.densityDpi > DisplayMetrics.DENSITY_420) {
                    statusBarView.getLayoutParams().height = Utils.getStatusBarHeight(getWindow());
                    statusBarView.setBackgroundColor(getResources().getColor(resColor));
                    statusBarView.setVisibility(View.VISIBLE);
                } else {
                    statusBarView.setVisibility(View.GONE);
                }
            }
        }

        // removeAllViews at the start keeps this as the container's only child, so repeated calls
        // do not stack bars.
        customActionBarContainer.addView(actionBarView);

        // A pushed screen with its own bar keeps the drawer closed; enableSwipe reopens it for
        // swiping.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        setDisplayCutoutColor(resColor);
        customActionBarContainer.setVisibility(View.GONE);

        if (isAnimated) {
            Animation a = AnimationUtils.loadAnimation(this, R.anim.translate_from_top);
            customActionBarContainer.setAnimation(a);
            customActionBarContainer.setVisibility(View.VISIBLE);
        } else {
            customActionBarContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared builder for both showActionBarWithTitle overloads; it does not make the bar visible,
     * and a null listener leaves back popping the back stack.
     */
    private void createCustomActionBarTitle(String title, int resIcon, int resColor, View.OnClickListener clickListener) {
        customActionBarContainer.removeAllViews();

        //Factory Method for creating LayoutInflater
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating Action Bar with Layout
        View actionBarView = layoutInflater.inflate(R.layout.action_bar_title, null);

        RelativeLayout actionBarContainer = actionBarView.findViewById(R.id.action_bar_container);
        actionBarContainer.setBackgroundColor(getResources().getColor(resColor));

        ImageView ivBack = actionBarView.findViewById(R.id.action_bar_back);
        if (clickListener != null)
            ivBack.setOnClickListener(clickListener);
        else
            ivBack.setOnClickListener(view -> getSupportFragmentManager().popBackStack());

        TextView tvTitle = actionBarView.findViewById(R.id.action_bar_title);
        tvTitle.setText(title);

        ImageView ivIcon = actionBarView.findViewById(R.id.action_bar_icon);
        if (resIcon != -1)
            ivIcon.setImageResource(resIcon);

        // Same status bar spacer rule as in createCustomActionBarWithBtnAction, with the spacer
        // painted in the bar's colour.
        View statusBarView = actionBarView.findViewById(R.id.status_bar_space);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            if (statusBarHeight > Utils.convertDpToPixel(24)) {
                statusBarView.getLayoutParams().height = Utils.getStatusBarHeight(getWindow());
                statusBarView.setBackgroundColor(getResources().getColor(resColor));
                statusBarView.setVisibility(View.VISIBLE);
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                if (displayMetrics.densityDpi > DisplayMetrics.DENSITY_420) {
                    statusBarView.getLayoutParams().height = Utils.getStatusBarHeight(getWindow());
                    statusBarView.setBackgroundColor(getResources().getColor(resColor));
                    statusBarView.setVisibility(View.VISIBLE);
                } else {
                    statusBarView.setVisibility(View.GONE);
                }
            }
        }

        customActionBarContainer.addView(actionBarView);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Returns the line's company id, or null when no line is chosen.
     */
    public String getLineText() {
        if (getLine() != null)
            return getLine().getCompanyId();

        return null;
    }

    /**
     * A stop wins over a zone, so a stop set alone (as from a dynamic link) still gives a name;
     * null when neither is set.
     */
    public String getOriginText() {
        if (getOriginStop() != null)
            return getOriginStop().getDisplayName();

        if (getOriginZone() != null)
            return getOriginZone().toString();

        return null;
    }

    public String getDestinationText() {
        if (getDestinationStop() != null)
            return getDestinationStop().getDisplayName();

        if (getDestinationZone() != null)
            return getDestinationZone().toString();

        return null;
    }

    public List<Trip> getDepartureTrips() {
        return departureTrips;
    }

    public void setDepartureTrips(List<Trip> departureTrips) {
        this.departureTrips = departureTrips;
    }

    public List<Trip> getReturnTrips() {
        return returnTrips;
    }

    public void setReturnTrips(List<Trip> returnTrips) {
        this.returnTrips = returnTrips;
    }

    public void setIsSelectedTripIda(boolean isSelectedTripIda) {
        this.isSelectedTripIda = isSelectedTripIda;
    }

    public boolean isSelectedTripIda() {
        return isSelectedTripIda;
    }

    public void setSelectedTrip(Trip selectedTrip) {
        this.selectedTrip = selectedTrip;
    }

    public Trip getSelectedTrip() {
        return selectedTrip;
    }

    public void setTripOriginTime(String tripOriginTime) {
        this.tripOriginTime = tripOriginTime;
    }

    public String getTripOriginTime() {
        return tripOriginTime;
    }

    public void setTripDestinationTime(String tripDestinationTime) {
        this.tripDestinationTime = tripDestinationTime;
    }

    public String getTripDestinationTime() {
        return tripDestinationTime;
    }

    /**
     * Undoes the drawer lock set by showNoActionBar and the action bar builders.
     */
    public void enableSwipe() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Toggles the drawer, since the toggle has no toolbar button of its own.
     */
    public void openMenu() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void setBackground(Drawable image) {
        backgroundContainer.setBackground(image);
    }

    /**
     * The line list is built only once, while both lineAdapter and the search list are null; the
     * LineAdapter itself is rebuilt on every call from the stored list.
     */
    public void setupLinesZonesStops() {
        if (Config.getProfile().hasSearchByLine()) {
            if (lineAdapter == null && getLineSearchList() == null) {
                List<Object> filterList = new ArrayList<>();
                for (Line l : SharedObjects.getInstance().getAllLines()) {
                    // A line without outbound stops is left out, but its return direction can
                    // still be added below.
                    if (l.getStopLines(false) != null) {
                        filterList.add(l);
                    }

                    if (l.hasReturn()) {
                        try {
                            // The clone is flagged as the return direction and renamed: a
                            // non-empty return name is used as is, otherwise the trimmed name gets
                            // the return label in brackets, so " 12A " becomes "12A (" plus the
                            // label plus ")".
                            Line returnLine = (Line) l.clone();
                            returnLine.setIsReturn(true);
                            returnLine.setName(returnLine.getName().trim());
                            returnLine.setName((returnLine.getReturnName() != null && !returnLine.getReturnName().equals("")) ? returnLine.getReturnName() : returnLine.getName() + " (" + getString(R.string.return_lbl) + ")");
                            // The return entry is added only when it has return stops.
                            if (returnLine.getStopLines(true) != null)
                                filterList.add(returnLine);
                        } catch (CloneNotSupportedException e) {
                            // If the clone fails only the return entry is lost; the outbound line
                            // stays in the list.
                            e.printStackTrace();
                        }
                    }
                }
                setLineSearchList(filterList);
            }
            setLineAdapter(lineAdapter = new LineAdapter(this,
                    R.layout.item_listview_row,
                    R.id.row_line_code,
                    R.id.row_text,
                    getLineSearchList()));
        }

        // Rebuilt from whatever the origin and destination lists hold at this point.
        setOriginAdapterList(getOriginList());
        setDestinationAdapterList(getDestinationList());
    }

    /**
     * The default is computed once on the first read and kept, so later reads return that same
     * time rather than a fresh now plus five minutes.
     */
    public Calendar getDepartureDate() {
        // The default departure is five minutes from now; add carries into the hour, so 10:58
        // becomes 11:03.
        if (departureDate == null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, 5);
            setDepartureDate(cal);
        }
        return departureDate;
    }

    public void setDepartureDate(Calendar departureDate) {
        this.departureDate = departureDate;
    }

    public Calendar getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(Calendar returnDate) {
        this.returnDate = returnDate;
    }

    public OperatorZone getOriginZone() {
        return originZone;
    }

    public void setOriginZone(OperatorZone originZone) {
        this.originZone = originZone;
    }

    public OperatorZone getDestinationZone() {
        return destinationZone;
    }

    public void setDestinationZone(OperatorZone destinationZone) {
        this.destinationZone = destinationZone;
    }

    public Stop getOriginStop() {
        return originStop;
    }

    public void setOriginStop(Stop originStop) {
        this.originStop = originStop;
    }

    public Stop getDestinationStop() {
        return destinationStop;
    }

    public void setDestinationStop(Stop destinationStop) {
        this.destinationStop = destinationStop;
    }

    public HRArrayAdapter getOriginAdapter() {
        return originAdapter;
    }

    public void setOriginAdapter(HRArrayAdapter originAdapter) {
        this.originAdapter = originAdapter;
    }

    public HRArrayAdapter getDestinationAdapter() {
        return destinationAdapter;
    }

    public void setDestinationAdapter(HRArrayAdapter destinationAdapter) {
        this.destinationAdapter = destinationAdapter;
    }

    public Line getLine() {
        return line;
    }

    /**
     * Null only stores the null; the zone lists and adapters stay as they were, and clearLine
     * resets them.
     */
    public void setLine(Line line) {
        this.line = line;

        if (line == null)
            return;

        // Zones come in the order of the chosen direction, so the index steps below follow the
        // trip.
        List<OperatorZone> zones = line.getZones(line.isReturn());
        setFilteredByLineList(zones);

        // adicionar origem
        ArrayList<OperatorZone> originList = new ArrayList(zones.subList(0, zones.size() - 1));
        // The Single builds its list on the calling thread, so blockingGet returns at once; the
        // line was stored first, so the list holds the zones' stops rather than the zones.
        List<?> originAdapterList = getAdapterListFromZones(originList).blockingGet();

        // clearOrigin and clearDestination each rebuild the other side from the line, and the
        // lists set after them decide the final state.
        clearOrigin();
        setOriginList(originList);
        setOriginAdapter(originAdapter = getAdapter(originAdapterList));

        // adicionar destino
        ArrayList<OperatorZone> destList = new ArrayList(zones.subList(1, zones.size()));
        List<?> destAdapterList = getAdapterListFromZones(destList).blockingGet();

        clearDestination();
        setDestinationList(destList);
        setDestinationAdapter(destinationAdapter = getAdapter(destAdapterList));
    }

    /**
     * The argument is a Stop or an OperatorZone taken from an adapter list; null changes nothing.
     */
    public void setOrigin(Object ozs) {
        OperatorZone ozSelected = getOriginZone();
        Stop stopSelected = getOriginStop();

        if (ozs == null)
            return;

        OperatorLocation selection = hasNewStopOrZone(ozs, ozSelected, stopSelected);
        // The zone instance from the shared map is used for the lookup in the line's zone list,
        // where indexOf compares with equals; the chosen zone must be on that list.
        setOriginZone(SharedObjects.getInstance().getAllZonesMap().get(selection.getZone().getId()));
        setOriginStop(selection.getStop());

        // Choosing the same origin again leaves the destination list as it is.
        if (selection.hasChanges()) {
            if (getFilteredByLineList() != null) {
                int currentIndex;
                int size;
                currentIndex = getFilteredByLineList().indexOf(getOriginZone());
                size = getFilteredByLineList().size();
                List<Stop> stops = getFilteredByLineList().get(currentIndex).getStopList();

                List<OperatorZone> list;
                // When a stop is chosen that is not the last of a zone with several stops, the
                // destinations start with that zone trimmed to its later stops: zones [A, B, C]
                // with A = [a1, a2, a3] and origin a2 give [A(a3), B, C]; otherwise they are the
                // zones after A, [B, C].
                if (getOriginStop() != null && stops.size() > 1 && stops.indexOf(getOriginStop()) < stops.size() - 1) {
                    list = new ArrayList<>(getFilteredByLineList().subList(currentIndex, size));
                    // The copy constructor and a new stop list keep the line's own zone entry
                    // unchanged.
                    list.set(0, new OperatorZone(list.get(0)));
                    list.get(0).setStopList(new ArrayList<>(stops));
                    List<Stop> listStops = list.get(0).getStopList();
                    Iterator<Stop> it = listStops.iterator();
                    // This removes, from a copy of the zone's entry, every stop up to and
                    // including the origin; the line list keeps the zone's stops for the next
                    // choice.
                    while (it.hasNext()) {
                        Stop os = it.next();
                        it.remove();
                        if (os.equals(getOriginStop()))
                            break;
                    }
                } else {
                    // subList is a view onto the line's zone list, not a copy, so it reflects that
                    // list and must not be changed in size.
                    list = getFilteredByLineList().subList(currentIndex + 1, size);
                }

                setDestinationList(list);
                setDestinationAdapterList(list);
            } else {
                // Without a line the destinations come from the server, when the profile allows
                // it.
                requestDestinationsByOrigin();
            }
        }
        // The fields end up holding the zone passed in through selection, not the shared map instance
        // set above.
        setOriginStop(selection.getStop());
        setOriginZone(selection.getZone());
    }

    /**
     * Mirrors setOrigin for the other side, but only narrows origins when a line is chosen; there
     * is no server request for origins.
     */
    public void setDestination(Object ozs) {
        OperatorZone ozSelected = getDestinationZone();
        Stop stopSelected = getDestinationStop();

        if (ozs == null)
            return;

        OperatorLocation selection = hasNewStopOrZone(ozs, ozSelected, stopSelected);
        setDestinationZone(SharedObjects.getInstance().getAllZonesMap().get(selection.getZone().getId()));
        setDestinationStop(selection.getStop());

        if (selection.hasChanges() && getFilteredByLineList() != null) {
            // lastIndexOf takes the zone's last occurrence on the line, so a zone listed twice
            // keeps the longest range of origins before it.
            int lastIndex = getFilteredByLineList().lastIndexOf(getDestinationZone());
            List<Stop> stops = getFilteredByLineList().get(lastIndex).getStopList();

            List<OperatorZone> lz;
            // A chosen stop that is not the first of a zone with several stops keeps that zone as
            // the last origin, trimmed to the stops before it: zones [A, B, C] with C = [c1, c2,
            // c3] and destination c2 give [A, B, C(c1)].
            if (stops.size() > 1 && getDestinationStop() != null && stops.indexOf(getDestinationStop()) != 0) {
                // The destination's entry is trimmed as a copy, so the line list keeps its stops.
                lz = new ArrayList<>(getFilteredByLineList().subList(0, lastIndex + 1));
                lz.set(lastIndex, new OperatorZone(lz.get(lastIndex)));
                lz.get(lastIndex).setStopList(new ArrayList<>(stops));
                List<Stop> sl = lz.get(lastIndex).getStopList();

                // Walks from the end, removing stops down to and including the destination stop.
                for (int i = sl.size() - 1; i >= 0; i--) {
                    Stop s = sl.get(i);
                    sl.remove(i);
                    if (s.equals(getDestinationStop()))
                        break;
                }
            } else {
                // Otherwise the origins are the zones before the destination: destination C gives
                // [A, B].
                lz = getFilteredByLineList().subList(0, lastIndex);
            }

            setOriginList(lz);
            setOriginAdapterList(lz);
        }

        // As in setOrigin, the fields end up with the objects from the selection.
        setDestinationStop(selection.getStop());
        setDestinationZone(selection.getZone());
    }

    /**
     * Drops the line and rebuilds both sides from their Distrito filters, or from every zone when
     * no filter is set.
     */
    public void clearLine() {
        Utils.print("clearLine");

        setLine(null);
        setLineSearchList(null);
        setFilteredByLineList(null);

        // Unlike onCreate, the shared zone list itself is stored here, not a copy.
        List<OperatorZone> originList = getFilteredByDcfOriginList() != null ? getFilteredByDcfOriginList() : SharedObjects.getInstance().getAllZones();
        setOriginList(originList);
        setOriginAdapterList(originList);

        List<OperatorZone> destinationList = getFilteredByDcfDestinationList() != null ? getFilteredByDcfDestinationList() :  SharedObjects.getInstance().getAllZones();
        setDestinationList(destinationList);
        setDestinationAdapterList(destinationList);

        // The narrowing by the other side's choice is dropped as well, so both lists start over
        // from the filters alone.
        setFilteredByOriginDestinationList(null);
        setFilteredByDestinationOriginList(null);
    }

    /**
     * Resets the origin; if the destinations had been narrowed by it, they are rebuilt from the
     * line and Distrito filter in that order of preference.
     */
    public void clearOrigin() {
        setOriginZone(null);
        setOriginStop(null);

        if (getFilteredByOriginDestinationList() != null) {
            setFilteredByOriginDestinationList(null);

            List<OperatorZone> destinationList;
            if (getFilteredByLineList() != null) {
                if (getFilteredByDcfDestinationList() != null)
                    destinationList = getZonesFromLists(getFilteredByLineList(), getFilteredByDcfDestinationList());
                else
                    destinationList = getFilteredByLineList();
            } else {
                destinationList = getFilteredByDcfDestinationList() != null ? getFilteredByDcfDestinationList() : SharedObjects.getInstance().getAllZones();
            }

            setDestinationList(destinationList);
            setDestinationAdapterList(destinationList);
        }

        // With a line, the destinations are reset to every zone but the first, replacing any list
        // set above.
        Line line = getLine();
        if (line != null) {
            List<OperatorZone> zones = line.getZones(line.isReturn());
            setFilteredByLineList(zones);

            // adicionar destino
            ArrayList<OperatorZone> destList = new ArrayList(zones.subList(1, zones.size()));
            // As the line is set, the adapter list holds the zones' stops.
            List<?> destAdapterList = getAdapterListFromZones(destList).blockingGet();
            setDestinationList(destList);
            setDestinationAdapter(destinationAdapter = getAdapter(destAdapterList));
        }
    }

    /**
     * Mirrors clearOrigin: resets the destination, rebuilds origins narrowed by it, and with a
     * line resets origins to every zone but the last.
     */
    public void clearDestination() {
        setDestinationZone(null);
        setDestinationStop(null);

        if (getFilteredByDestinationOriginList() != null) {
            setFilteredByDestinationOriginList(null);

            List<OperatorZone> originList;
            if (getFilteredByLineList() != null) {
                if (getFilteredByDcfOriginList() != null)
                    originList = getZonesFromLists(getFilteredByLineList(), getFilteredByDcfOriginList());
                else
                    originList = getFilteredByLineList();
            } else {
                originList = getFilteredByDcfOriginList() != null ? getFilteredByDcfOriginList() : SharedObjects.getInstance().getAllZones();
            }

            setOriginList(originList);
            setOriginAdapterList(originList);
        }

        Line line = getLine();
        if (line != null) {
            List<OperatorZone> zones = line.getZones(line.isReturn());
            setFilteredByLineList(zones);

            ArrayList<OperatorZone> originList = new ArrayList(zones.subList(0, zones.size() - 1));
            List<?> originAdapterList = getAdapterListFromZones(originList).blockingGet();
            setOriginList(originList);
            setOriginAdapter(originAdapter = getAdapter(originAdapterList));
        }
    }

    /**
     * Only profiles that support destinations by origin ask the server; others keep the current
     * destination list.
     */
    public void requestDestinationsByOrigin() {
        if (Config.getProfile().hasDestinationsByOrigin())
            getDestinations();
    }

    private void getDestinations() {
        // The dialog is shown before the checks, so every path that ends the request must dismiss
        // it.
        showProcessingDialog(R.string.dialog_search_destinations);

        if (!Utils.isInternetAvailable()) {
            showAlertToast(getResources().getString(R.string.main_search_no_internet), Toast.LENGTH_SHORT);
            dismissProcessingDialog();
            return;
        }

        OperatorZone originZone = getOriginZone();
        // No request is made without an origin zone.
        if (originZone == null){
            Utils.print("originZone is null");
            return;
        }

        // -1 asks for destinations of the whole zone when no stop is chosen.
        int stopId = getOriginStop() == null ? -1 : getOriginStop().getId();

        Utils.print("getting destinations...");

        BusServices services = getBusServices();
        // The departureDate field is passed as it is, without the default that getDepartureDate
        // fills in.
        services.getDestinationsByOrigin(originZone.getId(), stopId, isDirectTrip(), departureDate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(destinations -> {
                    // get destinations
                    setFilteredByOriginDestinationList(destinations);

                    // With a destination filter active, only zones in both the filter and the
                    // server's answer are kept, each with the stops both lists share.
                    List<OperatorZone> ozl = getFilteredByDcfDestinationList() == null ? destinations : getZonesFromLists(getFilteredByDcfDestinationList(), getFilteredByOriginDestinationList());
                    setDestinationList(ozl);

                    setDestinationAdapterList(getDestinationList());
                    Utils.print("got destinations SUCCESS");
                    dismissProcessingDialog();
                }, throwable-> {
                    Utils.print("ERROR getDestinationsByOrigin");
                    dismissProcessingDialog();
                });
    }

    public LineAdapter getLineAdapter() {
        return lineAdapter;
    }

    public void setLineAdapter(LineAdapter lineAdapter) {
        this.lineAdapter = lineAdapter;
    }

    public Distrito getOriginDistrito() {
        return originDistrito;
    }

    public void setOriginDistrito(Distrito originDistrito) {
        this.originDistrito = originDistrito;
    }

    public Concelho getOriginConcelho() {
        return originConcelho;
    }

    public void setOriginConcelho(Concelho originConcelho) {
        this.originConcelho = originConcelho;
    }

    public Freguesia getOriginFreguesia() {
        return originFreguesia;
    }

    public void setOriginFreguesia(Freguesia originFreguesia) {
        this.originFreguesia = originFreguesia;
    }

    public Distrito getDestinationDistrito() {
        return destinationDistrito;
    }

    public void setDestinationDistrito(Distrito destinationDistrito) {
        this.destinationDistrito = destinationDistrito;
    }

    public Concelho getDestinationConcelho() {
        return destinationConcelho;
    }

    public void setDestinationConcelho(Concelho destinationConcelho) {
        this.destinationConcelho = destinationConcelho;
    }

    public Freguesia getDestinationFreguesia() {
        return destinationFreguesia;
    }

    public void setDestinationFreguesia(Freguesia destinationFreguesia) {
        this.destinationFreguesia = destinationFreguesia;
    }

    /**
     * A null Distrito clears the filter; Concelho and Freguesia may be null, and the zones
     * themselves come from SharedObjects.getFilterObjects, which must already reflect the choice.
     */
    public void setOriginFilter(Distrito distrito, Concelho concelho, Freguesia freguesia) {
        boolean hasFilter = distrito != null;
        if (hasFilter) {
            List<OperatorZone> dcfOrigin = SharedObjects.getInstance().getFilterObjects();
            // Computed before clearOrigin, and intersected with the origins narrowed by the
            // destination when there are any.
            List<OperatorZone> originToSet = getFilteredByDestinationOriginList() != null ? getZonesFromLists(getFilteredByDestinationOriginList(), dcfOrigin) : dcfOrigin;

            // A chosen origin is reset, since it may no longer be in the filtered list; this can
            // rebuild the destination list too.
            if (getOriginZone() != null)
                clearOrigin();

            setFilteredByDcfOriginList(dcfOrigin);

            setOriginDistrito(distrito);
            setOriginConcelho(concelho);
            setOriginFreguesia(freguesia);

            setOriginList(originToSet);
            setOriginAdapterList(originToSet);
        } else {
            clearOriginFilters();
        }
    }

    /**
     * Falls back to the origins narrowed by the destination, or to every zone.
     */
    public void clearOriginFilters() {
        setFilteredByDcfOriginList(null);

        List<OperatorZone> originToSet = getFilteredByDestinationOriginList() != null ? getFilteredByDestinationOriginList() : SharedObjects.getInstance().getAllZones();
        setOriginDistrito(null);
        setOriginConcelho(null);
        setOriginFreguesia(null);

        setOriginList(originToSet);
        setOriginAdapterList(originToSet);
    }

    /**
     * Mirrors setOriginFilter for the destination side.
     */
    public void setDestinationFilter(Distrito distrito, Concelho concelho, Freguesia freguesia) {
        boolean hasFilter = distrito != null;
        if (hasFilter) {
            List<OperatorZone> dcfDestination = SharedObjects.getInstance().getFilterObjects();
            List<OperatorZone> destinationToSet = getFilteredByOriginDestinationList() != null ? getZonesFromLists(getFilteredByOriginDestinationList(), dcfDestination) : dcfDestination;

            if (getDestinationZone() != null)
                clearDestination();

            setFilteredByDcfDestinationList(dcfDestination);

            setDestinationDistrito(distrito);
            setDestinationConcelho(concelho);
            setDestinationFreguesia(freguesia);

            setDestinationList(destinationToSet);
            setDestinationAdapterList(destinationToSet);
        } else {
            clearDestinationFilters();
        }
    }

    /**
     * Falls back to the server's destinations for the origin, or to every zone.
     */
    public void clearDestinationFilters() {
        setFilteredByDcfDestinationList(null);

        List<OperatorZone> destinationToSet = getFilteredByOriginDestinationList() != null ? getFilteredByOriginDestinationList() : SharedObjects.getInstance().getAllZones();
        setDestinationDistrito(null);
        setDestinationConcelho(null);
        setDestinationFreguesia(null);

        setDestinationList(destinationToSet);
        setDestinationAdapterList(destinationToSet);
    }

    public boolean isDirectTrip() {
        return isDirectTrip;
    }

    public void setDirectTrip(boolean directTrip) {
        isDirectTrip = directTrip;
    }

    public BusServices getBusServices() {
        return busServices;
    }

    public List<Stop> getStopsToShowInMap() {
        return stopsToShow;
    }

    public void setStopsToShowInMap(List<Stop> stopsToShow) {
        this.stopsToShow = stopsToShow;
    }

    public List<Object> getLineSearchList() {
        return lineSearchList;
    }

    public void setLineSearchList(List<Object> lineSearchList) {
        this.lineSearchList = lineSearchList;
    }

    public List<OperatorZone> getOriginList() {
        return originList;
    }

    public void setOriginList(List<OperatorZone> originList) {
        this.originList = originList;
    }

    public List<OperatorZone> getDestinationList() {
        return destinationList;
    }

    public void setDestinationList(List<OperatorZone> destinationList) {
        this.destinationList = destinationList;
    }

    public List<OperatorZone> getFilteredByLineList() {
        return filteredByLineList;
    }

    public void setFilteredByLineList(List<OperatorZone> filteredByLineList) {
        this.filteredByLineList = filteredByLineList;
    }

    public List<OperatorZone> getFilteredByDestinationOriginList() {
        return filteredByDestinationOriginList;
    }

    public void setFilteredByDestinationOriginList(List<OperatorZone> filteredByDestinationOriginList) {
        this.filteredByDestinationOriginList = filteredByDestinationOriginList;
    }

    public List<OperatorZone> getFilteredByOriginDestinationList() {
        return filteredByOriginDestinationList;
    }

    public void setFilteredByOriginDestinationList(List<OperatorZone> filteredByOriginDestinationList) {
        this.filteredByOriginDestinationList = filteredByOriginDestinationList;
    }

    public List<OperatorZone> getFilteredByDcfOriginList() {
        return filteredByDcfOriginList;
    }

    public void setFilteredByDcfOriginList(List<OperatorZone> filteredByDcfOriginList) {
        this.filteredByDcfOriginList = filteredByDcfOriginList;
    }

    public List<OperatorZone> getFilteredByDcfDestinationList() {
        return filteredByDcfDestinationList;
    }

    public void setFilteredByDcfDestinationList(List<OperatorZone> filteredByDcfDestinationList) {
        this.filteredByDcfDestinationList = filteredByDcfDestinationList;
    }

    /**
     * Each subscription builds the list on the subscribing thread, so blockingGet calls run on the
     * caller's thread: zones A(a1, a2) and B(b1) give [a1, a2, b1] with a line set, [A, a1, a2, B]
     * with search by stop, and [A, B] otherwise.
     */
    private Single<List<?>> getAdapterListFromZones(List<OperatorZone> zones) {
        MainActivity activity = this;
        return new Single<List<?>>() {
            @Override
            protected void subscribeActual(SingleObserver<? super List<?>> s) {
                Utils.print("start");
                List<Object> objects;

                if (activity.getLine() != null) {
                    objects = new ArrayList<>();

                    for (OperatorZone zone : zones)
                        objects.addAll(zone.getStopList());
                } else if (Config.getProfile().hasSearchByStop()) {
                    objects = new ArrayList<>();

                    for (OperatorZone zone : zones) {
                        objects.add(zone);

                        List<Stop> stops = zone.getStopList();
                        // A zone with a single stop is listed by the zone alone, since its stop
                        // would add nothing.
                        if (stops != null && stops.size() > 1) {
                            objects.addAll(stops);
                        }
                    }
                } else {
                    objects = new ArrayList<>(zones);
                }

                Utils.print("finish");
                s.onSuccess(objects);
            }
        };
    }

    /**
     * Keeps, in the order of the first list, each zone whose id is also in the second and which
     * shares at least one stop id with it: [A(1, 2), B(3)] against [A(2, 5), C] gives [A(2)].
     */
    private List<OperatorZone> getZonesFromLists(List<OperatorZone> zones, List<OperatorZone> originZones) {
        List<OperatorZone> destZone = new ArrayList<>();
        for (OperatorZone z1 : zones) {
            for (OperatorZone z2 : originZones) {
                if (z1.getId() == z2.getId()) {
                    // The kept zone is a copy whose stop list is emptied and refilled with the
                    // shared stops.
                    OperatorZone oz = new OperatorZone(z1);
                    if (oz.getStopList() != null)
                        oz.getStopList().clear();

                    boolean hasStopInList = false;
                    for (Stop os : z1.getStopList()) {
                        for (Stop os2 : z2.getStopList()) {
                            if (os.getId() == os2.getId()) {
                                hasStopInList = true;
                                oz.addStop(os);
                                break;
                            }
                        }
                    }

                    if (hasStopInList)
                        destZone.add(oz);
                    // Only the first zone in the second list with a matching id is compared.
                    break;
                }
            }
        }
        return destZone;
    }

    /**
     * Rebuilds the destination adapter synchronously from the given zones; the list itself is not
     * stored here.
     */
    public void setDestinationAdapterList(List<OperatorZone> ozs) {
        setDestinationAdapter(destinationAdapter = getAdapter(getAdapterListFromZones(ozs).blockingGet()));
    }

    public void setOriginAdapterList(List<OperatorZone> ozs) {
        setOriginAdapter(originAdapter = getAdapter(getAdapterListFromZones(ozs).blockingGet()));
    }

    /**
     * Copies the list into the adapter; search by stop uses the expanded adapter for mixed zones
     * and stops, otherwise a plain one-text row per item.
     */
    public HRArrayAdapter getAdapter(List<?> list) {
        ArrayList objects = new ArrayList<>(list);
        if (Config.getProfile().hasSearchByStop()) {
            return new ExpandedOperatorZoneAdapter<>(this, objects);
        } else {
            return new HRArrayAdapter<>(this,
                    R.layout.item_listview_row,
                    R.id.row_text,
                    objects);
        }
    }

    /**
     * A chosen stop takes its zone from the shared map and counts as a change unless it has the
     * selected stop's id; a chosen zone counts as a change unless it has the selected zone's id
     * and no stop is selected, so picking zone A after a stop in A is a change.
     */
    private OperatorLocation hasNewStopOrZone(Object object, OperatorZone ozs, Stop stopSelected) {
        OperatorZone operatorZone;
        Stop stop = null;
        String name;
        boolean hasChanges;
        if (object instanceof Stop) {
            Stop clickedStop = (Stop) object;
            operatorZone = SharedObjects.getInstance().getAllZonesMap().get(clickedStop.getZone().getId());
            stop = clickedStop;
            name = clickedStop.getStopName();
            hasChanges = !(stopSelected != null && clickedStop.getId() == stopSelected.getId());
        } else {
            // Anything that is not a Stop is cast to OperatorZone, so other types throw
            // ClassCastException.
            OperatorZone clickedZone = (OperatorZone) object;
            operatorZone =  clickedZone;
            name = clickedZone.getName();
            hasChanges = !(ozs != null && clickedZone.getId() == ozs.getId() && stopSelected == null);
        }

        return new OperatorLocation(operatorZone, stop, name, hasChanges);
    }

    /**
     * Returns null when nothing matches, text that is not a number included.
     */
    public Stop getStopFromId(String strStopId) {
        int stopId;
        try {
            stopId = Integer.parseInt(strStopId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        // Scans all stops in order and returns the first one with the id.
        for (int i = 0; i < SharedObjects.getInstance().getAllStops().size(); i++) {
            if (SharedObjects.getInstance().getAllStops().get(i).getId() == stopId)
                return SharedObjects.getInstance().getAllStops().get(i);
        }
        return null;
    }

    /**
     * The activity is finished and started again with the same intent, so the new one picks up the
     * language; overridePendingTransition(0, 0) removes the transition, and search state in this
     * instance is lost.
     */
    public void switchLanguage(String newLanguage) {
        super.changeLanguage(newLanguage, context);
        invalidateOptionsMenu();
        finish();
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    public List<Tariff.Combination> getTariffCombinationList() {
        return tariffCombinationList;
    }

    public void setTariffCombinationList(List<Tariff.Combination> tariffCombinationList) {
        this.tariffCombinationList = tariffCombinationList;
    }

    public List<Tariff.Price> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<Tariff.Price> priceList) {
        this.priceList = priceList;
    }

    /**
     * Null and empty lists both count as none unseen.
     */
    public boolean hasUnseenNotifications() {
        List<BNotification> unseenNotifications = getUnseenNotifications();
        return unseenNotifications != null && unseenNotifications.size() > 0;
    }

    public List<BNotification> getUnseenNotifications() {
        return Data.getInstance().getUnseenNotifications();
    }

    public List<BNotification> getAllNotifications() {
        return Data.getInstance().getAllActiveNotifications();
    }

    /**
     * The badge is refreshed right after, so it hides once everything is marked seen.
     */
    public void markNotificationsAsSeen() {
        Data.getInstance().markNotificationsAsSeen();
        checkMenuNotifications();
    }

    @Override
    public void showCICList(List<CIC> cicList) {

    }

    /**
     * Called when no network data is available; shows the no-internet toast.
     */
    @Override
    public void noNetworkData() {
        showAlertToast(getString(R.string.main_search_no_internet));
    }

    /**
     * Reloads the CIC list if it is visible, else the favourites if they are visible; at most one
     * is refreshed.
     */
    @Override
    public void networkComplete() {
        Fragment cicListFragment = getSupportFragmentManager().findFragmentByTag("CIC_LIST_FRAGMENT");
        if (cicListFragment != null && cicListFragment.isVisible() && cicListFragment instanceof CICListFragment) {
            ((CICListFragment) cicListFragment).loadCIC();
        } else {
            Fragment favoriteListFragment = getSupportFragmentManager().findFragmentByTag("FAVORITE_LIST_FRAGMENT");
            if (favoriteListFragment != null && favoriteListFragment.isVisible() && favoriteListFragment instanceof FavoriteListFragment) {
                ((FavoriteListFragment) favoriteListFragment).loadData();
            }
        }
    }

    /**
     * The dialog's OK button finishes the activity.
     */
    @Override
    public void fatalError() {
        showFatalErrorPopup();
    }

    private void showFatalErrorPopup() {
        showOKDialog(getString(R.string.title_error_downloading), getString(R.string.message_error_downloading),
                getString(R.string.text_button_ok), new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
    }

    @Override
    public void willUpdate() {

    }

    public PlacesClient getPlacesClient() {
        return placesClient;
    }
}
