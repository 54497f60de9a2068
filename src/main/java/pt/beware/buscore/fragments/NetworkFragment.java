/*
 * Drives the network screen: three tabs (lines, map, stop list) fed from the shared line and stop
 * data, a search box that filters them, and a button that switches the stop list to the 20 stops
 * nearest the device. The fragment holds the current lines and stops in myLines and myStops. Its
 * two inner adapters read them, and the tab fragments are refreshed through their static instance
 * references after each reload or filter result. loadStopsAndLines picks the source: the near
 * stops once a location exists, the active search text, or the full data. Near mode runs
 * sortByDistanceAction, the permission request, sortByDistance, startGPS, onConnected and
 * getLastLocation, and possibly onLocationChanged; each path that yields a location ends in a
 * reload.
 */
package pt.beware.buscore.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopLine;
import pt.beware.buscore.misc.GooglePlay;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.misc.TabManager;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

/**
 * The fragment is its own Google API connection and location listener, so startGPS passes this to
 * the client and the connection and location callbacks below land here.
 */
public class NetworkFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Matched in onRequestPermissionsResult to tell this fragment's location request apart from
     * any other.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 10;
    /**
     * Weak reference to the fragment whose view is ready; set at the end of onCreateView or when a
     * kept view is returned, and cleared in onDestroy.
     */
    public static WeakReference<NetworkFragment> instance;
    /**
     * Backs getInstance; cleared in onDestroy so the next call builds a fresh fragment.
     */
    private static NetworkFragment currentInstance;
    private static String TAG = "NetworkFragment";
    /**
     * Guards onLocationChanged so only the first update after each start of near mode is used.
     */
    private boolean gotLocation;
    private MainActivity activity;
    private Context context;
    private FloatingActionButton buttonNear;
    /**
     * True while stops are listed by distance; it decides the loadStopsAndLines branch, the sort
     * in setAllStops, the distance column in stop rows and which stops a name search covers.
     */
    private boolean nearActivated = false;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mLocationClient;
    /**
     * Last fix used for the near list; stays null until the fused provider or a location update
     * delivers one.
     */
    private Location myLocation = null;
    private List<Line> myLines;
    private List<Stop> myStops;
    /**
     * Last set of nearest stops, kept apart from myStops so that name searches in near mode run
     * over all of them rather than over an already filtered list.
     */
    private List<Stop> nearStops;
    private Line clicked_line;
    /**
     * Set when stops changed while no map fragment was reachable to update.
     */
    private boolean newStops;

    /**
     * Search text in effect; when non-empty, loadStopsAndLines re-runs the filter instead of
     * loading data.
     */
    private String currentFilterText = "";
    /**
     * Content description of the tab selected when the current search began, or empty with no
     * search; it decides which of the two filters leads in the stop-line profile and how
     * prepareSearchView shows the search area.
     */
    private String currentFilteredTabTag = "";
    private Timer timer = new Timer();

    private View fragmentView;

    private LinesAdapter linesAdapter;
    private StopsAdapter stopsAdapter;

    private EditText searchEditText;

    /**
     * Set in onDestroyView; the text watcher drops its next call and clears it.
     */
    private boolean blockFirstRunFilteringByBackPressed = false;
    private RelativeLayout filterActiveContainer;
    private TextView filterActiveText;
    private RelativeLayout searchContainer;
    private TabHost mTabHost;
    private TabLayout tabLayout;
    private ImageView backButton;
    private View statusBarSpace;
    private ImageView searchClear;
    /**
     * Time of the last accepted near-button click, for the 500 ms debounce in setupListeners.
     */
    private long mLastClickTime = 0;

    /**
     * Returns the one shared fragment, creating it on the first call or after onDestroy cleared
     * it.
     */
    public static NetworkFragment getInstance() {
        if (currentInstance == null) {
            currentInstance = new NetworkFragment();
        }

        return currentInstance;

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.print("start method");

        // A view this fragment already built (it comes back from the back stack) is returned
        // as-is, and this fragment is again the one the tabs reach. Inflation, listeners and tab
        // setup are skipped.
        if (fragmentView != null) {
            instance = new WeakReference<>(this);
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_network, container, false);
        // This is reset when the view is created and each time near mode starts, so
        // onLocationChanged handles just one update per start.
        gotLocation = false;
        setLines(SharedObjects.getInstance().getAllLines());

        // The first view creation needs a MainActivity. Without one, null is returned and instance
        // stays unset.
        this.activity = (MainActivity) getActivity();
        if (this.activity == null) {
            return null;
        }

        initViews();

        activity.setDisplayCutoutColor(R.color.white);
        changeStatusBarHeight();

        setupListeners();

        // TabHost.setup must run before any tab is added.
        mTabHost.setup();

        //Directly create the fragments that are inside the tabs
        Bundle args = new Bundle();
        args.putString("fromFragment", TAG);

        // TabManager attaches the three tab fragments to realtabcontent; each receives
        // fromFragment set to this class's tag.
        final TabManager tabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
        tabManager.addTab(mTabHost.newTabSpec("lines").setIndicator(prepareTabView(activity, R.drawable.search_icon_item)), NetworkLineList.class, args);
        tabManager.addTab(mTabHost.newTabSpec("map").setIndicator(prepareTabView(activity, R.drawable.search_icon_item)), NetworkMapFragment.class, args);
        tabManager.addTab(mTabHost.newTabSpec("list").setIndicator(prepareTabView(activity, R.drawable.search_icon_item)), NetworkStopList.class, args);

        // Adapters are created here, after activity is set, because the LinesAdapter constructor
        // reads its inflater from activity without a null check.
        setNewStops(false);
        getStopsAdapter();
        getLinesAdapter();
        loadStopsAndLines();

        // The screen opens on the lines tab, which also hides the near button.
        changeToLines();

        // This is set last, once the setup is complete.
        instance = new WeakReference<>(this);

        Utils.hideKeyboard(activity);
        Utils.print("onCreateView finished");
        return fragmentView;
    }

    @Override
    public void onResume() {
        Utils.print("begin method");
        // activity is assigned only in the first onCreateView, so this relies on that having run.
        activity.showNoActionBar();
        super.onResume();
        Utils.print("finish method");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        currentInstance = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // fragmentView is kept and returned again by onCreateView, so the flag makes the watcher
        // skip the next text change on the restored search box instead of refiltering or
        // reloading.
        blockFirstRunFilteringByBackPressed = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which is fine location because
        // requesLocationPermission asks for it first. The button is made clickable again whether
        // or not permission was granted, undoing the setClickable(false) in sortByDistanceAction.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sortByDistance();
            }
            buttonNear.setClickable(true);
        }
    }

    private void initViews() {
        tabLayout = fragmentView.findViewById(R.id.tabLayout);
        buttonNear = fragmentView.findViewById(R.id.near_stops);
        mTabHost = fragmentView.findViewById(android.R.id.tabhost);
        backButton = fragmentView.findViewById(R.id.search_back_icon);
        searchContainer = fragmentView.findViewById(R.id.search_container);
        searchEditText = fragmentView.findViewById(R.id.search_et);
        // In the stop-line filter profile the hint is left for prepareSearchView, which sets it
        // per tab.
        if (!Config.getProfile().hasNetworkFilteredByStopLine()) {
            searchEditText.setHint(R.string.network_search_hint);
        }
        searchClear = fragmentView.findViewById(R.id.search_clear);
        searchClear.setVisibility(View.INVISIBLE);
        filterActiveContainer = fragmentView.findViewById(R.id.filter_active_container);
        filterActiveText = fragmentView.findViewById(R.id.filter_active_text);
        statusBarSpace = fragmentView.findViewById(R.id.status_bar_space);
    }

    private void changeStatusBarHeight() {
        // Looks up the system status_bar_height dimension; a bar taller than 24 dp shows the
        // spacer, otherwise the spacer is removed. If the resource is missing, the spacer keeps
        // its layout visibility.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int heightStatusBar = getResources().getDimensionPixelSize(resourceId);
            if (heightStatusBar > Utils.convertDpToPixel(24)) {
                statusBarSpace.setVisibility(View.VISIBLE);
            } else {
                statusBarSpace.setVisibility(View.GONE);
            }
        }
    }

    private void setupListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are matched by content description, and the switch happens only when the
                // TabHost is not already on that tag, so reselecting the current tab does nothing.
                if (tab.getContentDescription().equals("list")) {
                    if (!mTabHost.getCurrentTabTag().equals("list")) {
                        changeToList();
                    }
                } else if (tab.getContentDescription().equals("map")) {
                    if (!mTabHost.getCurrentTabTag().equals("map")) {
                        changeToMap();
                    }
                } else if (tab.getContentDescription().equals("lines")) {
                    if (!mTabHost.getCurrentTabTag().equals("lines")) {
                        changeToLines();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The listener is chosen from nearActivated at setup time, and both versions drop clicks
        // that come within 500 ms of the last accepted one. sortByDistance and unsortAction later
        // put in listeners that lack this check.
        if (nearActivated) {
            buttonNear.setOnClickListener(view -> {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                unsortAction(view);
            });
        } else {
            buttonNear.setOnClickListener(view -> {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                sortByDistanceAction(view);
            });
        }

        // Back leaves the screen by popping the fragment back stack.
        backButton.setOnClickListener(view -> {
            Utils.hideKeyboard(activity);
            activity.getSupportFragmentManager().popBackStack();
        });

        searchClear.setOnClickListener(view -> {
            searchEditText.setText("");
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (blockFirstRunFilteringByBackPressed) {
                    blockFirstRunFilteringByBackPressed = false;
                    return;
                }

                currentFilterText = s.toString();
                // Any non-empty text filters. Clearing the box drops the filter tab, shows the
                // near button again except on the lines tab, and reloads unfiltered data, which is
                // the near stops if near mode already has a location.
                if (s.length() > 0) {
                    searchClear.setVisibility(View.VISIBLE);
                    runFiltering(s);
                } else {
                    searchClear.setVisibility(View.INVISIBLE);
                    currentFilteredTabTag = "";

                    if (!tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getContentDescription().equals("lines")) {
                        buttonNear.setVisibility(View.VISIBLE);
                    }
                    loadStopsAndLines();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    public boolean hasNewStops() {
        return newStops;
    }

    public boolean setNewStops(boolean newStops) {
        // Returns the value just stored, since a Java assignment is an expression.
        return this.newStops = newStops;
    }

    private void errorGettingNearPlaces() {

    }

    /**
     * Load/reload lines/stops
     */
    public void loadStopsAndLines() {
        if (nearActivated && myLocation != null) {
            // The near branch replaces only the stops; lines keep whatever was last set. Copying
            // into a new list means the in-place sort in setAllStops leaves nearStops in its
            // original order.
            nearStops = SharedObjects.getInstance().getNearestStops(20, myLocation);
            setAllStops(new ArrayList<>(nearStops));
        } else if (!currentFilterText.equals("")) {
            // Filtered data arrives in the filters' publishResults, which refresh the tab lists
            // themselves, so the refresh below is skipped.
            runFiltering(currentFilterText);
            return;
        } else {
            setAllStops(SharedObjects.getInstance().getAllStops());
            setLines(SharedObjects.getInstance().getAllLines());
            getLinesAdapter().notifyDataSetChanged();
        }

        // The getters make sure both adapters exist before the tab lists that use them are
        // refreshed.
        getLinesAdapter();
        if (NetworkLineList.instance != null && NetworkLineList.instance.get() != null) {
            NetworkLineList.instance.get().refreshList();
        }

        getStopsAdapter();
        if (NetworkStopList.instance != null && NetworkStopList.instance.get() != null) {
            NetworkStopList.instance.get().setupList();
            NetworkStopList.instance.get().refreshList();
        }

        // When the map tab isn't reachable, newStops records that it holds stale stops.
        if (NetworkMapFragment.instance != null && NetworkMapFragment.instance.get() != null) {
            NetworkMapFragment.instance.get().update();
        } else {
            setNewStops(true);
        }

    }

    public boolean isNearActivated() {
        return nearActivated;
    }

    public List<Line> getLines() {
        return myLines;
    }

    public void setLines(List<Line> aux) {
        this.myLines = aux;
    }

    public List<Stop> getAllStops() {
        // Loads on first use; the stops adapter calls this for every count and row.
        if (myStops == null) {
            loadStopsAndLines();
        }

        return myStops;
    }

    public void setAllStops(List<Stop> aux) {
        // Sorts the given list in place. Null and lists of zero or one element are stored without
        // sorting.
        if (aux != null && aux.size() > 1) {
            if (nearActivated) {
                Collections.sort(aux, Stop.getComparatorDistance());
            } else {
                Collections.sort(aux, Stop.getComparator());
            }
        }
        this.myStops = aux;
    }

    /**
     * Start the Google Location Api
     */
    private void startGPS() {
        Utils.print("Initializing GPS");
        // Starts a high-accuracy request and a client with only the location API; onConnected
        // continues once the connection is up, and onConnectionFailed handles a failed one.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        mLocationClient.connect();
    }

    /**
     * Get the last known location and reload the list, or request location updates when there is none
     *
     * @return the last known location, or null if there is none
     */
    public Location getLastLocation() {
        // The fused provider's cached fix is used at once if present. Otherwise, while connected,
        // updates are requested no faster than once per second and onLocationChanged takes the
        // first. This returns null in both of those cases.
        Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
        if (mCurrentLocation != null) {
            myLocation = mCurrentLocation;
            Utils.print("Last location: " + mCurrentLocation.getLatitude() + " " + mCurrentLocation.getLongitude());
            loadStopsAndLines();
        } else if (mLocationClient.isConnected()) {
            Utils.print("Last location is null DO SOMETHING!!!!!");

            mLocationRequest.setFastestInterval(1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
        } else {
            return null;
        }

        return mCurrentLocation;
    }

    /**
     * Store the given location and reload the list
     */
    public void getLastLocation(Location location) {
        // A null location leaves myLocation null, so loadStopsAndLines stays out of its near
        // branch.
        myLocation = location;

        if (myLocation != null) {
            Utils.print("Last location: " + myLocation.getLatitude() + " " + myLocation.getLongitude());
            loadStopsAndLines();
        } else {
            this.errorGettingNearPlaces();
        }
    }

    private void sortByDistanceAction(View view) {
        // The button stays unclickable until sortByDistance sets a new listener, since
        // setOnClickListener makes a view clickable again, or until the permission result arrives.
        view.setClickable(false);

        if (Utils.hasLocationPermission(context)) {
            this.sortByDistance();
        } else if (!Utils.hasLocationPermission(context)) {
            requesLocationPermission(REQUEST_CODE_LOCATION_PERMISSION);
        } else {
            activity.showErrorToast(getString(R.string.no_location_permission_string));
            view.setClickable(true);
        }

    }

    private void sortByDistance() {
        Utils.print("Sort list by location");
        // The stops don't change here; the near list appears when the GPS callbacks deliver a
        // location and reload. gotLocation is reset so the next update is accepted.
        nearActivated = true;
        gotLocation = false;
        // Filled colours mark near mode as on; unsortAction swaps them back.
        buttonNear.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        buttonNear.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.mainColor)));

        buttonNear.setOnClickListener(this::unsortAction);

        this.startGPS();
    }

    private void unsortAction(View view) {
        Utils.print("Unsorting");
        // The GPS client is left connected here; onStop is where it is disconnected.
        this.nearActivated = false;
        buttonNear.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.mainColor)));
        buttonNear.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));

        // view is the near button itself, so the restored listener starts near mode again.
        buttonNear.setOnClickListener(v -> {
            sortByDistanceAction(view);
        });

        // With nearActivated false this reloads all stops and lines, or re-runs the search if text
        // is present.
        this.loadStopsAndLines();
    }

    private void changeToMap() {
        mTabHost.setCurrentTabByTag("map");
        // The near button is offered on the map and list tabs only while no search text is active.
        if (currentFilterText.equals("")) {
            buttonNear.setVisibility(View.VISIBLE);
        } else {
            buttonNear.setVisibility(View.GONE);
        }
        if (Config.getProfile().hasNetworkFilteredByStopLine()) {
            prepareSearchView();
        }

    }

    /**
     * Change the tab to the list tab
     */
    private void changeToList() {
        mTabHost.setCurrentTabByTag("list");
        if (currentFilterText.equals("")) {
            buttonNear.setVisibility(View.VISIBLE);
        } else {
            buttonNear.setVisibility(View.GONE);
        }
        if (Config.getProfile().hasNetworkFilteredByStopLine()) {
            prepareSearchView();
        }
    }

    /**
     * Change the tab to the lines tab
     */
    private void changeToLines() {
        mTabHost.setCurrentTabByTag("lines");
        // Lines are never sorted by distance, so the near button is hidden on this tab.
        buttonNear.setVisibility(View.GONE);
        if (Config.getProfile().hasNetworkFilteredByStopLine()) {
            prepareSearchView();
        }
    }

    private void prepareSearchView() {
        Utils.hideKeyboard(activity);

        if (Config.getProfile().hasNetworkFilteredByStopLine()) {
            // Three cases. If the search began on the tab now selected, the box stays editable.
            // With no search, the box is shown with a hint for lines or for stops. If the search
            // began on another tab, the box is replaced by a banner naming the text and that tab.
            if (!currentFilteredTabTag.equals("") && tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getContentDescription().equals(currentFilteredTabTag)) {
                searchContainer.setVisibility(View.VISIBLE);
                filterActiveContainer.setVisibility(View.GONE);
            } else if (currentFilteredTabTag.equals("")) {
                searchContainer.setVisibility(View.VISIBLE);
                filterActiveContainer.setVisibility(View.GONE);
                if (tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getContentDescription().equals("lines")) {
                    searchEditText.setHint(R.string.network_search_hint_filtered_by_line);
                } else {
                    searchEditText.setHint(R.string.network_search_hint_filtered_by_stop);
                }
            } else {
                searchContainer.setVisibility(View.GONE);
                filterActiveContainer.setVisibility(View.VISIBLE);
                // For example, with text "centro" started on a tab labelled "Lines", the %text%
                // and %tab% markers become <b>centro</b> and <b>Lines</b>, and Html.fromHtml then
                // renders them bold.
                String message = getResources().getString(R.string.network_filter_text).replace("%text%", "<b>" + currentFilterText + "</b>");
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab.getContentDescription().equals(currentFilteredTabTag)) {
                        message = message.replace("%tab%", "<b>" + tab.getText() + "</b>");
                    }
                }

                filterActiveText.setText(Html.fromHtml(message));
            }
        }
    }

    private View prepareTabView(Context context, int drawableId) {
        // All three tabs pass the same icon.
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_layout, null);
        ImageView icon = view.findViewById(R.id.icon);
        icon.setImageResource(drawableId);
        return view;
    }

    /*****************************************************************************************************************************
     * CONNECTION CALLBACKS
     ****************************************************************************************************************************/
    @Override
    public void onConnected(Bundle dataBundle) {
        // A connected client is the starting point for reading a location.
        this.getLastLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // removeLocationUpdates stops further callbacks, and gotLocation covers any update already
        // queued. The list is reloaded inside getLastLocation(location) and again on the next
        // line.
        if (!gotLocation) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            this.getLastLocation(location);
            this.loadStopsAndLines();
            gotLocation = true;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The installer dialog is shown only when Play services are unavailable; other failures
        // leave near mode on with no location.
        if (!GooglePlay.isAvailable(activity)) {
            GooglePlay.displayGooglePlayInstallerDialog(activity);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The client exists only once near mode has been started.
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
    }

    public StopsAdapter getStopsAdapter() {
        if (stopsAdapter == null) {
            stopsAdapter = new StopsAdapter();
        }

        return stopsAdapter;
    }

    public LinesAdapter getLinesAdapter() {
        if (linesAdapter == null) {
            linesAdapter = new LinesAdapter();
        }

        return linesAdapter;
    }

    public void requesLocationPermission(int REQUEST_CODE) {
        // Both permissions go in one request, and the result comes back to
        // onRequestPermissionsResult with the same code.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
    }

    /**
     * Filter network screen based on keyboard input
     *
     * @param filterText the text typed in the search box
     */
    public void runFiltering(CharSequence filterText) {
        timer.cancel();
        currentFilterText = filterText.toString();
        if (!currentFilterText.equals("")) {
            buttonNear.setVisibility(View.GONE);
            // The tab where typing begins is fixed as the filter's tab until the text is cleared;
            // switching tabs later doesn't change it.
            if (currentFilteredTabTag.equals("")) {
                currentFilteredTabTag = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getContentDescription().toString();
            }
        }
        // In the stop-line profile only one filter starts here, and its publishResults starts the
        // other from its results. Otherwise both filter by the text independently.
        if (Config.getProfile().hasNetworkFilteredByStopLine()) {
            if (currentFilteredTabTag.equals("lines") || currentFilteredTabTag.equals("")) {
                getLinesAdapter().getFilter().filter(filterText);
            } else {
                getStopsAdapter().getFilter().filter(filterText);
            }
        } else {
            getStopsAdapter().getFilter().filter(filterText);
            getLinesAdapter().getFilter().filter(filterText);
        }

        // The tab lists switch to their search presentation; their data arrives when the filters
        // publish.
        if (NetworkStopList.instance != null && NetworkStopList.instance.get() != null) {
            NetworkStopList.instance.get().showSearch();
        }
        if (NetworkLineList.instance != null && NetworkLineList.instance.get() != null) {
            NetworkLineList.instance.get().showSearch();
        }
    }

    public void refreshStops() {
    }

    /**
     * Shows the stops from getAllStops; tapping a row opens NextStopsFragment for that stop.
     */
    public class StopsAdapter extends BaseAdapter implements Filterable {
        private LayoutInflater mInflater;

        public StopsAdapter() {
            // mInflater stays null if activity isn't set yet; onCreateView creates this adapter
            // only after setting it.
            if (activity != null) {
                mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        public int getCount() {
            return getAllStops().size();
        }

        public Stop getItem(int position) {
            return getAllStops().get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final Stop currentItem = getAllStops().get(position);
            String textString = currentItem.toString();
            double distanceDouble = currentItem.getDistance();

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_listview_row, null);
            }

            TextView distance = convertView.findViewById(R.id.row_distance);

            distance.setVisibility(View.GONE);
            // Distances appear only in near mode. Above 1000 m they are shown in km with one
            // decimal, so 1534.2 gives "1.5 km"; otherwise whole meters padded to three digits, so
            // 85.6 gives "086 m" and exactly 1000 gives "1000 m".
            if (isNearActivated()) {
                distance.setVisibility(View.VISIBLE);

                DecimalFormat df = new DecimalFormat("#0.0");
                DecimalFormat df_m = new DecimalFormat("000");
                String dist;
                if (distanceDouble > 1000) {
                    double distInDouble = distanceDouble / 1000;
                    dist = df.format(distInDouble) + " km";
                } else {
                    dist = df_m.format(distanceDouble) + " m";
                }

                distance.setText(dist);
            }

            TextView stopCode = convertView.findViewById(R.id.row_line_code);
            TextView stopName = convertView.findViewById(R.id.row_text);


            // Stop rows share the line row layout but have no code, so that column is hidden.
            stopCode.setVisibility(View.GONE);

            stopName.setText(textString);

            convertView.setOnClickListener(v -> {
                // The row is unclickable only while the transaction is built and committed.
                v.setClickable(false);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();

                ArrayList<Stop> stopArray = new ArrayList<>();
                // NextStopsFragment takes a list of origin stops; here it holds just the tapped
                // one.
                stopArray.add(currentItem);

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(NextStopsFragment.ORIGIN_STOP_LIST, stopArray);

                NextStopsFragment fragment = NextStopsFragment.getInstance("");
                fragment.setArguments(bundle);

                fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out).
                                                   replace(R.id.main_fragment_container, fragment, "NEXT_STOPS_FRAGMENT").addToBackStack(null).commit();
                v.setClickable(true);
            });

            return convertView;
        }

        public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // performFiltering runs on the Filter's worker thread, and publishResults runs
                    // on the UI thread, where the lists and views are changed.
                    ArrayList<Stop> FilteredArrayNames = getFilteredResults(constraint);

                    FilterResults results = new FilterResults();
                    results.values = FilteredArrayNames;

                    return results;

                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    NetworkFragment.this.setAllStops((List<Stop>) results.values);
                    getStopsAdapter().notifyDataSetChanged();

                    if (Config.getProfile().hasNetworkFilteredByStopLine()) {
                        // When the search began on a stops tab, the lines are then narrowed to
                        // those serving the matching stops. The lines filter doesn't chain back in
                        // that case, so the chain stops after two steps.
                        if (!currentFilteredTabTag.equals("lines") && !currentFilteredTabTag.equals("")) {
                            getLinesAdapter().getFilter().filter(constraint);
                        }
                    }

                    if (NetworkStopList.instance != null && NetworkStopList.instance.get() != null) {
                        NetworkStopList.instance.get().setupList();
                        NetworkStopList.instance.get().refreshList();
                    }

                    if (NetworkMapFragment.instance != null && NetworkMapFragment.instance.get() != null) {
                        NetworkMapFragment.instance.get().update();
                    } else {
                        setNewStops(true);
                    }
                }

                /**
                 * Returns the stops matching the search box input
                 * @param constraint used to filter stops and lines in network screen
                 * @return ArrayList with filtered stops based on search box input
                 */
                private ArrayList<Stop> getFilteredResults(CharSequence constraint) {
                    System.out.println("Performing Filtering in Stops");
                    ArrayList<Stop> FilteredArrayNames = new ArrayList<>();
                    if (Config.getProfile().hasNetworkFilteredByStopLine()) {
                        // In a lines-led search the stops are those on the non-return ("|false")
                        // route of each line left in myLines after the lines filter, with no
                        // duplicates. A line without that route is passed over, and any error ends
                        // the scan and returns what was gathered so far.
                        if (currentFilteredTabTag.equals("lines") || currentFilteredTabTag.equals("")) {
                            List<Line> linesList = getLines();
                            try {
                                Iterator<Line> l = linesList.iterator();

                                while (l.hasNext()) {
                                    Line line = l.next();
                                    int lineID = line.getId();

                                    String mapKey = lineID + "|false";
                                    List<StopLine> stl_aux = SharedObjects.getInstance().getStopLinesByLineMap().get(mapKey);
                                    if (stl_aux == null) {
                                        continue;
                                    }

                                    ListIterator<StopLine> stl_list = stl_aux.listIterator();
                                    while (stl_list.hasNext()) {
                                        Stop auxiliar = SharedObjects.getInstance().getAllStopsMap().get(stl_list.next().getStop().getId());
                                        if (!FilteredArrayNames.contains(auxiliar)) {
                                            FilteredArrayNames.add(auxiliar);
                                        }
                                    }

                                }
                            } catch (Throwable e) {
                                String stackTrace = Log.getStackTraceString(e);
                            }
                        } else {
                            // In near mode, once a fix has come, only the 20 nearby stops are
                            // searched, so a match farther away is not listed.
                            List<Stop> listOfStops = isNearActivated() && nearStops != null ? nearStops : SharedObjects.getInstance().getAllStops();
                            for (Stop s : listOfStops) {
                                // Matching is a substring test on the normalized name and text,
                                // and each stop is added once.
                                String stopName = Utils.getNormalizedString(s.getStopName());
                                String constraintString = Utils.getNormalizedString(constraint.toString());

                                //Go through the list of stops received via parameter searching for the search term passed through filterText.
                                if (stopName.contains(constraintString) && !FilteredArrayNames.contains(s)) {
                                    FilteredArrayNames.add(s);
                                }
                            }
                        }
                    } else {
                        // Before the first fix of near mode every stop is searched.
                        List<Stop> listOfStops = isNearActivated() && nearStops != null ? nearStops : SharedObjects.getInstance().getAllStops();
                        for (Stop s : listOfStops) {
                            String stopName = Utils.getNormalizedString(s.getStopName());
                            String constraintString = Utils.getNormalizedString(constraint.toString());

                            //Go through the list of stops received via parameter searching for the search term passed through filterText.
                            if (stopName.contains(constraintString) && !FilteredArrayNames.contains(s)) {
                                FilteredArrayNames.add(s);
                            }
                        }
                    }
                    System.out.println("Filtering in Stops Finished !");
                    return FilteredArrayNames;
                }
            };
        }
    }

    /**
     * Shows myLines; tapping a row opens LineFragment for that line with its direction flags.
     */
    public class LinesAdapter extends BaseAdapter implements Filterable {
        private LayoutInflater mInflater;

        public LinesAdapter() {
            // activity is read with no null check, so this must be built after onCreateView sets
            // it, as onCreateView does.
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        public int getCount() {
            return myLines.size();
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        public String getItem(int position) {
            // Builds a label such as "12 - Centro" from the company id and the name.
            final Line currentItem = myLines.get(position);
            return currentItem.getCompanyId() + " - " + myLines.get(position).getName();
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            System.out.println("getView " + position + " " + convertView);

            final Line currentItem = myLines.get(position);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_listview_row, null);
            }

            TextView lineCode = convertView.findViewById(R.id.row_line_code);
            TextView lineName = convertView.findViewById(R.id.row_text);

            lineCode.setText(currentItem.getCompanyId());
            lineCode.setVisibility(View.VISIBLE);
            lineName.setText(currentItem.getName());

            convertView.setOnClickListener((v) -> {
                // Worked cases: with stops in both directions, both flags are false. With only
                // return stops, single and return are both true. With only non-return stops,
                // single is true and return false. With neither, the second check overrides the
                // first, giving single true and return false.
                boolean single_trip = false;
                boolean return_trip = false;

                List<StopLine> stop_lines = SharedObjects.getInstance().getStopLinesByLineMap().get(currentItem.getId() + "|false");
                List<StopLine> stop_lines_return = SharedObjects.getInstance().getStopLinesByLineMap().get(currentItem.getId() + "|true");

                // Only the return direction has stops
                if (stop_lines == null || stop_lines.size() == 0) {
                    return_trip = true;
                    single_trip = true;
                }
                if (stop_lines_return == null || stop_lines_return.size() == 0) {
                    return_trip = false;
                    single_trip = true;
                }

                Utils.print("Getting line info for " + currentItem.getName());
                // Kept in a field; the bundle below takes its id.
                clicked_line = currentItem;

                FragmentManager fragmentManager = activity.getSupportFragmentManager();

                Bundle bundle = new Bundle();
                bundle.putBoolean("is_single_trip", single_trip);
                bundle.putBoolean("is_return", return_trip);
                bundle.putInt("line", clicked_line.getId());

                LineFragment fragment = LineFragment.getInstance();
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out).replace(R.id.main_fragment_container, fragment, "LINE_FRAGMENT").addToBackStack(null).commit();
            });

            return convertView;
        }

        public Filter getFilter() {
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    setLines((List<Line>) results.values);
                    getLinesAdapter().notifyDataSetChanged();

                    if (Config.getProfile().hasNetworkFilteredByStopLine()) {
                        // When the search began on the lines tab, the stops are then narrowed to
                        // those on the matching lines, and the stops filter doesn't chain back in
                        // that case.
                        if (currentFilteredTabTag.equals("lines") || currentFilteredTabTag.equals("")) {
                            getStopsAdapter().getFilter().filter(constraint);
                        }
                    }

                    if (NetworkLineList.instance != null && NetworkLineList.instance.get() != null) {
                        NetworkLineList.instance.get().refreshList();
                    }
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<Line> FilteredArrayNames = getFilteredResults(constraint);

                    FilterResults results = new FilterResults();
                    results.values = FilteredArrayNames;

                    return results;

                }

                /**
                 * Returns the lines matching the search box input
                 * @param constraint used to filter stops and lines in network screen
                 * @return List with filtered lines based on search box input
                 */
                private List<Line> getFilteredResults(CharSequence constraint) {
                    System.out.println("Performing Filtering in Lines");
                    ArrayList<Line> FilteredArrayNames = new ArrayList<Line>();
                    // With the lines tab leading, or no tab, every shared line's normalized
                    // toString is tested for the normalized text. Otherwise the lines are those
                    // serving the stops in myStops, which the stops filter has just narrowed.
                    if (currentFilteredTabTag.equals("lines") || currentFilteredTabTag.equals("")) {
                        List<Line> aux = SharedObjects.getInstance().getAllLines();
                        for (int i = 0; i < aux.size(); i++) {
                            Line l = aux.get(i);
                            String line = Utils.getNormalizedString(l.toString());

                            //Go through the list of lines received via parameter searching for the search term passed through filterText.
                            if (line.contains(Utils.getNormalizedString(constraint.toString()))) {
                                FilteredArrayNames.add(l);
                            }
                        }
                    } else {
                        List<Stop> listOfStops = getAllStops();
                        try {
                            Iterator<Stop> s = listOfStops.iterator();

                            while (s.hasNext()) {
                                Stop stop = s.next();
                                // Stops with id 0 are passed over before the stop-line lookup, as
                                // are stops with no stop-lines.
                                if (stop.getId() == 0) {
                                    continue;
                                }
                                List<StopLine> stl_aux = SharedObjects.getInstance().getStopLinesByStopMap().get(stop.getId());
                                if (stl_aux == null || stl_aux.size() == 0) {
                                    continue;
                                }

                                ListIterator<StopLine> stl_list = stl_aux.listIterator();
                                while (stl_list.hasNext()) {
                                    Line l = SharedObjects.getInstance().getAllLinesMap().get(stl_list.next().getLine().getId());
                                    if (!FilteredArrayNames.contains(l)) {
                                        FilteredArrayNames.add(l);
                                    }
                                }

                            }
                        } catch (Throwable e) {
                            String stackTrace = Log.getStackTraceString(e);
                        }
                    }
                    System.out.println("Filtering in Lines Finished !");
                    return FilteredArrayNames;
                }
            };
        }
    }

    /**
     * Orders stops by straight-line distance from myLocation, nearest first, so myLocation must be
     * set before it is used.
     */
    public class LocationDistanceComparator implements Comparator<Stop> {
        public int compare(Stop myObject1, Stop myObject2) {
            final Location locationA = new Location("");
            final Location locationB = new Location("");
            locationA.setLatitude(myObject1.getLatitude());
            locationA.setLongitude(myObject1.getLongitude());
            locationB.setLatitude(myObject2.getLatitude());
            locationB.setLongitude(myObject2.getLongitude());

            // Equal distances compare as 0; distanceTo is computed again for each test, up to four
            // times per comparison.
            if (locationA.distanceTo(myLocation) == locationB.distanceTo(myLocation))
                return 0;
            else if (locationA.distanceTo(myLocation) > locationB.distanceTo(myLocation))
                return 1;
            else
                return -1;
        }
    }
}
