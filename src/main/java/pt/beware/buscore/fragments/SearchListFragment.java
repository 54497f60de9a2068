/*
 * A search screen that lets the user pick a line, an origin stop or a destination stop from
 * adapters held by MainActivity, filtering them as text is typed, then hands the chosen item to
 * the activity and pops the back stack. The mode comes from the COMING_FROM argument, which
 * onCreate copies into the static comingFrom before onCreateView reads it. Fused location updates
 * run between onResume and onPause and keep currentLocation fresh, so the near-me button can look
 * up stops around the user and open a map. When the profile has address search, a places row swaps
 * the stop text watcher for an address watcher that queries Places autocomplete. Choosing a
 * prediction fetches its coordinates and opens a screen of the stops near it. The near-me and
 * filter buttons are made unclickable when tapped and clickable again when their work ends or the
 * screen returns.
 */
package pt.beware.buscore.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.HRArrayAdapter;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

public class SearchListFragment extends Fragment {
    private final static String TAG = "SearchListFragment";
    /**
     * Every newInstance call overwrites this, so it always holds the most recently created
     * instance.
     */
    private static SearchListFragment fragment;

    @BindView(R.id.btn_filter) Button filterButton;
    @BindView(R.id.fab_near_me) FloatingActionButton fabNearMe;
    @BindView(R.id.listview_search) ListView listviewSearch;
    @BindView(R.id.container_no_results) LinearLayout containerNoResults;
    @BindView(R.id.listview_search_title) TextView lvsearchTitle;
    @BindView(R.id.container_searchlist) RelativeLayout containerSearch;
    @BindView(R.id.places_row) LinearLayout placesRow;
    @BindView(R.id.list_container) RelativeLayout containerList;
    @BindView(R.id.search_img) ImageView imageSearch;
    @BindView(R.id.listview_places) ListView listViewPlaces;

    private MainActivity activity;
    private View fragmentView;
    private EditText searchText;
    private ImageView searchClear;

    private static final String COMING_FROM = "COMING_FROM";
    /**
     * Static, so it is shared by every instance, and each onCreate that finds arguments overwrites
     * it. It starts as an empty string, which matches none of the three mode values below, so no
     * mode branch runs until an argument sets it.
     */
    private static String comingFrom = "";
    /**
     * These are the mode values compared against comingFrom. Line mode filters the activity's line
     * adapter, and the other two filter its origin or destination stop adapter.
     */
    public static String fromOrigin = "origin";
    public static String fromDestination = "destination";
    public static String fromLine = "line";

    private final static int REQUEST_CODE_LOCATION_PERMISSION = 1;
    private Location currentLocation;
    /**
     * The search radius that nearMeAction passes to the nearest-stop queries around the user's
     * fix.
     */
    private static int DISTANCE = 2000;
    /**
     * The smaller radius used by selectedPlace for stops around a chosen address.
     */
    private static int PLACES_DISTANCE = 500;
    private FusedLocationProviderClient locationClient;
    /**
     * Runs near-me's retries while it waits for a fix.
     */
    private final Handler nearMeHandler = new Handler(Looper.getMainLooper());

    /**
     * True while addressTextWatcher is attached in place of zoneOrLineTextWatcher. Both switch
     * methods return early when the mode is already the target, so a watcher is never attached
     * twice.
     */
    private boolean inAddressMode = false;

    /**
     * The autocomplete session token. It is created lazily on the first query and reused by later
     * predictions and by the place fetch, then set to null when the fetch succeeds or fails, so
     * the next search starts a new session.
     */
    private AutocompleteSessionToken token;
    /**
     * Created by the first autocomplete response. Later responses only replace its values list.
     */
    private PlacesAdapter placesAdapter;

    /**
     * A null from leaves the fragment without arguments, so onCreate keeps whatever mode an
     * earlier instance left in the static comingFrom.
     */
    public static SearchListFragment newInstance(String from) {

        fragment = new SearchListFragment();
        if (from != null) {
            Bundle args = new Bundle();
            args.putString(COMING_FROM, from);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            comingFrom = args.getString(COMING_FROM);
        }

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached for a return from the back stack. Listeners are not set up
        // again in that case; the list takes the activity's adapter again, which the filters
        // replace, and the filter button, disabled when it was tapped, is enabled again.
        if (fragmentView != null) {
            listviewSearch.setAdapter(comingFrom.equals(fromOrigin) ? activity.getOriginAdapter() : comingFrom.equals(fromDestination) ? activity.getDestinationAdapter() : activity.getLineAdapter());
            filterButton.setClickable(true);
            return fragmentView;
        }

        // The view is inflated and bound only on the first call. ButterKnife fills the @BindView
        // fields from this view, and it does so before the activity check below.
        fragmentView = inflater.inflate(R.layout.fragment_search_list, container, false);
        ButterKnife.bind(this, fragmentView);

        activity = (MainActivity) getActivity();
        if (activity == null) {
            return null;
        }

        searchText = fragmentView.findViewById(R.id.search_text);
        // The mode selects the view setup, the adapter and the item click handler. A comingFrom
        // that matches none of the three modes sets none of them, yet the buttons and watcher
        // below are still wired.
        if (comingFrom.equals(fromLine)) {
            setupLineView();
            setupLineAdapter();

            listviewSearch.setOnItemClickListener((parent, view, position, id) -> {
                Utils.print("listviewSearch - onItemClick - position = " + position);
                lineSelectedAction(parent, position);
            });
        } else if (comingFrom.equals(fromOrigin)) {
            setupODView();
            setupOriginAdapter();

            listviewSearch.setOnItemClickListener((parent, view, position, id) -> {
                Utils.print("listviewSearch - onItemClick - position = " + position);
                originSelectedAction(parent, position);
            });
        } else if (comingFrom.equals(fromDestination)) {
            setupODView();
            setupDestinationAdapter();

            listviewSearch.setOnItemClickListener((parent, view, position, id) -> {
                Utils.print("listviewSearch - onItemClick - position = " + position);
                destinationSelectedAction(parent, position);
            });
        }
        fabNearMe.setOnClickListener(v -> nearMeAction());
        filterButton.setOnClickListener(v -> filterAction());
        // The watcher is attached before setText(""), so the empty-text branch runs at once. That
        // branch resets the title, the near-me button and the filter label, and it clears the
        // adapter's filter. searchClear is still null at that moment, which is why the watcher
        // looks it up itself.
        searchText.addTextChangedListener(zoneOrLineTextWatcher);
        searchText.requestFocus();
        searchText.setText("");
        searchClear = fragmentView.findViewById(R.id.search_clear);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The places row is hidden before the text is cleared. Empty text then resets the
                // stop list in zone mode, or switches back to zone mode when address mode is
                // active.
                hidePlacesTv();

                // Do something when the clear button is clicked
                searchText.setText("");
            }
        });

        // The clear button is INVISIBLE rather than GONE, so it keeps its space in the layout. The
        // watcher shows it whenever there is text.
        searchClear.setVisibility(View.INVISIBLE);
        // The places row gets a click handler only when the profile offers address search.
        // Otherwise tapping it does nothing.
        if (Config.getProfile().hasAddressSearch()) {
            placesRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePlacesTv();
                    switchToAddressMode();
                }

            });
        }

        Utils.hideKeyboard(activity);

        return fragmentView;
    }

    @Override public void onResume() {
        super.onResume();

        // Location updates start only when permission is already granted. onPause removes them.
        if (Utils.hasLocationPermission(activity)) {
            // The fragment itself is the permission check for the @SuppressLint on
            // startLocationUpdates.
            startLocationUpdates();
        }

        @SuppressLint("UseCompatLoadingForDrawables") View.OnClickListener backBtnAction = new View.OnClickListener() {
            @Override public void onClick(View view) {
                getActivity().findViewById(R.id.action_bar_icon).setVisibility(View.GONE);

                QRCodeScannerFragment fragment;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (comingFrom.equals(fromOrigin)) {
                    fragment = QRCodeScannerFragment.newInstance(true, activity.getOriginList());
                } else {
                    fragment = QRCodeScannerFragment.newInstance(false, activity.getDestinationList());
                }
                fragmentManager.beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_up_fade_in,
                                R.anim.fade_out_long,
                                R.anim.fade_in,
                                R.anim.slide_down_fade_out
                        )
                        .replace(R.id.main_fragment_container, fragment, "QRCODE_SCANNER_FRAGMENT")
                        .addToBackStack(null)
                        .commit();
            }
        };
        // The action bar shows the search title, and no button action is passed to it.
        activity.createCustomActionBarWithBtnAction(Utils.getStringByResId(R.string.title_search), -1, R.color.white, false, null);
    }

    @Override public void onPause() {
        super.onPause();
        // locationClient is still null when onResume found no permission, because
        // startLocationUpdates never ran.
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        Utils.hideKeyboard(activity);
        // A wait for a fix ends with the view; near-me is tapped again on return.
        nearMeHandler.removeCallbacksAndMessages(null);
        fabNearMe.setClickable(true);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // A fragment restored on the back stack and destroyed before it was shown has no view.
        if (fragmentView == null) return;

        // Clearing the cached view forces the next onCreateView to inflate and wire everything
        // again. The list views are detached from the adapters the activity keeps.
        fragmentView = null;
        listviewSearch.setAdapter(null);
        listViewPlaces.setAdapter(null);

        if (searchText != null) {
            searchText.removeTextChangedListener(zoneOrLineTextWatcher);
            searchText.removeTextChangedListener(addressTextWatcher);
            searchText.setText("");
        }

        // The origin and destination adapters are shared through the activity, so their filter is
        // reset to empty here. The next search screen that uses them then starts with the full
        // list. The line adapter is not reset here.
        if (comingFrom.equals(fromOrigin)) {
            activity.getOriginAdapter().getFilter().filter("");
        } else if (comingFrom.equals(fromDestination)) {
            activity.getDestinationAdapter().getFilter().filter("");
        }
    }

    /**
     * Line mode has no near-me search and no filters, so both buttons are hidden.
     */
    private void setupLineView() {
        searchText.setHint(R.string.search_line_hint);

        lvsearchTitle.setVisibility(View.VISIBLE);
        lvsearchTitle.setText(Utils.getStringByResId(R.string.all_lines));

        containerSearch.setVisibility(View.VISIBLE);
        lvsearchTitle.setVisibility(View.VISIBLE);

        fabNearMe.setVisibility(View.GONE);
        filterButton.setVisibility(View.GONE);
    }

    /**
     * The filter button label shows how many of the three area filters are set for the current
     * side. For example, two non-null getters and one null give a count of 2, so the label is the
     * filters text followed by " (2)". A count of 0 adds no suffix.
     */
    private void setupODView() {
        int filterCount = 0;
        if (comingFrom.equals(fromOrigin)) {
            searchText.setHint(R.string.search_origin_hint);

            filterCount = activity.getOriginDistrito() != null ? filterCount + 1 : filterCount;
            filterCount = activity.getOriginConcelho() != null ? filterCount + 1 : filterCount;
            filterCount = activity.getOriginFreguesia() != null ? filterCount + 1 : filterCount;
            String title = getText(R.string.filters).toString() + (filterCount != 0 ? " (" + filterCount + ")" : "");
            filterButton.setText(title);
        } else {
            searchText.setHint(R.string.search_destination_hint);

            filterCount = activity.getDestinationDistrito() != null ? filterCount + 1 : filterCount;
            filterCount = activity.getDestinationConcelho() != null ? filterCount + 1 : filterCount;
            filterCount = activity.getDestinationFreguesia() != null ? filterCount + 1 : filterCount;
            String title = getText(R.string.filters).toString() + (filterCount != 0 ? " (" + filterCount + ")" : "");
            filterButton.setText(title);
        }

        containerSearch.setVisibility(View.VISIBLE);
        lvsearchTitle.setVisibility(View.VISIBLE);
        lvsearchTitle.setText(Utils.getStringByResId(R.string.all_stops));
        fabNearMe.setVisibility(View.VISIBLE);

        // The filter button is shown only for profiles with origin/destination filtering.
        if (Config.getProfile().hasODFilter()) {
            filterButton.setVisibility(View.VISIBLE);
        } else {
            filterButton.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is attached after 400 ms on a Handler bound to the calling (main) thread's
     * looper. The delayed lambda checks the list and the adapter again because either may have
     * changed by then. When the activity has no line adapter, the screen pops itself at once.
     */
    private void setupLineAdapter() {
        if (activity.getLineAdapter() != null) {
            new Handler().postDelayed(() -> {
                if (listviewSearch != null) {
                    if (activity.getLineAdapter() != null) {
                        listviewSearch.setAdapter(activity.getLineAdapter());
                    }
                }
            }, 400);
        } else {
            goBack();
        }
    }

    /**
     * The origin variant of setupLineAdapter: the same delayed attach, and the same pop when there
     * is no adapter.
     */
    public void setupOriginAdapter() {
        if (activity.getOriginAdapter() != null) {
            new Handler().postDelayed(() -> {
                if (listviewSearch != null) {
                    if (activity.getOriginAdapter() != null) {
                        listviewSearch.setAdapter(activity.getOriginAdapter());
                    }
                }
            }, 400);
        } else {
            goBack();
        }
    }

    /**
     * The destination variant of setupLineAdapter: the same delayed attach, and the same pop when
     * there is no adapter.
     */
    private void setupDestinationAdapter() {
        if (activity.getDestinationAdapter() != null) {
            new Handler().postDelayed(() -> {
                if (listviewSearch != null) {
                    if (activity.getDestinationAdapter() != null) {
                        listviewSearch.setAdapter(activity.getDestinationAdapter());
                    }
                }
            }, 400);
        } else {
            goBack();
        }
    }

    // -------------------------------------------------------------------------------
    // ON ITEM CLICK
    // -------------------------------------------------------------------------------

    private void lineSelectedAction(AdapterView<?> parent, int position) {
        // The processing dialog is shown on the calling thread. setLine, the dialog dismissal,
        // hiding the keyboard and popping the back stack then run on a new worker thread.
        activity.showProcessingDialog();

        Line line = (Line) parent.getItemAtPosition(position);

        Thread t = new Thread(() -> {
            // This gives the worker thread a Looper, which Android requires before a Handler
            // without an explicit looper can be created on that thread.
            Looper.prepare();
            setLine(line);

            activity.dismissProcessingDialog();
            Utils.hideKeyboard(activity);
            goBack();
        });
        t.start();
    }

    private void originSelectedAction(AdapterView<?> parent, int position) {
        // The item goes to the activity untyped, as the adapter returns it.
        Object stop = parent.getItemAtPosition(position);
        setOrigin(stop);

        Utils.hideKeyboard(activity);
        goBack();
    }

    private void destinationSelectedAction(AdapterView<?> parent, int position) {
        Object stop = parent.getItemAtPosition(position);
        setDestination(stop);

        Utils.hideKeyboard(activity);
        goBack();
    }

    // -------------------------------------------------------------------------------
    // SET RESULTS
    // -------------------------------------------------------------------------------

    private void setLine(Line line) {
        // Dereferences line, so the item at the clicked position must be non-null.
        Utils.print("setLine: " + line.getCompanyId());
        activity.setLine(line);
    }

    private void setOrigin(Object stop) {
        activity.setOrigin(stop);
    }

    private void setDestination(Object stop) {
        activity.setDestination(stop);
    }

    /**
     * Pops the top back stack entry, returning to the screen that opened this search.
     */
    private void goBack() {
        activity.getSupportFragmentManager().popBackStack();
    }

    // -------------------------------------------------------------------------------
    // Near Me / Filter
    // -------------------------------------------------------------------------------

    private void nearMeAction() {

        // Stays disabled until nearStopsMap finishes, permission is answered, location is found to
        // be off, or the view is destroyed. While it waits for a fix it stays disabled across the
        // retries.
        fabNearMe.setClickable(false);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // The checks run in order: a missing permission asks for it, an enabled GPS or network
        // provider allows a search, and otherwise the user sees a location-disabled toast. The
        // permission answer comes back through onRequestPermissionsResult.
        if (!Utils.hasLocationPermission(getContext())) {
            Utils.requestLocationPermission(this, REQUEST_CODE_LOCATION_PERMISSION);
        } else if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            if (currentLocation != null) {
                activity.showProcessingDialog(R.string.searching_next_stops);

                // The fix and the "ShowFromUserLocation" flag are stored in SPManager before the
                // query runs.
                SPManager.setCurrentLocation(currentLocation);
                SPManager.setParameter(activity, "ShowFromUserLocation", true);

                List<Stop> nearestStops;
                // When the activity already has a line, only that line's stops are searched within
                // the radius.
                if (activity.getLine() != null) {
                    nearestStops = SharedObjects.getInstance().getNearestStopsFromLineByDistance(DISTANCE, currentLocation, activity.getLine().getId());
                } else {
                    nearestStops = SharedObjects.getInstance().getNearestStopsByDistance(DISTANCE, currentLocation);
                }

                // The lookup above runs synchronously on the UI thread, and nearStopsMap dismisses
                // the dialog straight away.
                nearStopsMap(nearestStops);
            } else {
                activity.showInfoToast(getString(R.string.loading_near_stops), 700);
                // No fix yet: retry every 1000 ms until a location arrives. This has no retry
                // limit; onDestroyView cancels it.
                nearMeHandler.postDelayed(this::nearMeAction, 1000);
            }
        } else {
            activity.showAlertToast(getString(R.string.location_disabled));
            fabNearMe.setClickable(true);
        }
    }

    private void filterAction() {
        // Unclickable until the screen returns, when onCreateView's back-stack branch makes it
        // clickable again, so repeated taps cannot queue more transactions.
        filterButton.setClickable(false);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The filter screen gets the same mode, so it edits the filters of the origin or
        // destination side that this list shows.
        Fragment fragment = FilterODFragment.newInstance(comingFrom);
        fragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.right_enter,
                        R.anim.left_out,
                        R.anim.left_enter,
                        R.anim.right_out
                )
                .replace(R.id.main_fragment_container, fragment, "FILTER_OD_FRAGMENT")
                .addToBackStack(null)
                .commit();
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // High accuracy, with both the interval and the fastest interval set to 50 ms, so
        // currentLocation follows the newest fix closely.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(50);
        locationRequest.setFastestInterval(50);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        // The last known location seeds currentLocation at once and may be null, which is stored
        // as is. The update callback then overwrites it. Because the looper argument is null,
        // updates arrive on the calling thread's looper, here the main thread.
        locationClient.getLastLocation().addOnSuccessListener(activity, this::setCurrentLocation);
        locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    private void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Null results are ignored, so the previous fix stays in use.
            if (locationResult == null) {
                return;
            }
            // From a batched result, only the most recent location is kept.
            setCurrentLocation(locationResult.getLastLocation());
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            // Only the first result is read, since a single location request is made. On a grant,
            // nearMeAction runs again and makes the button unclickable. The next line runs after
            // it, so the button is clickable even while that call waits for a fix.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                nearMeAction();
            }
            fabNearMe.setClickable(true);
        }
    }

    private void nearStopsMap(List<Stop> stops) {
        // The dialog shown by nearMeAction is dismissed first, so every exit below leaves it
        // closed.
        activity.dismissProcessingDialog();

        // No connectivity means no map is opened. A toast explains why, and the button becomes
        // clickable again.
        if (!Utils.isInternetAvailable()) {
            activity.showAlertToast(getResources().getString(R.string.main_search_no_internet), Toast.LENGTH_SHORT);
            fabNearMe.setClickable(true);
            return;
        } else {

            if (stops == null || stops.size() == 0) {
                activity.showInfoToast(getResources().getString(R.string.no_stops_nearby), Toast.LENGTH_SHORT);
            } else {
                // The stops are stored on the activity for the map screen. The screen then reads
                // the stored list back and does not navigate if it is null or empty.
                activity.setStopsToShowInMap(stops);

                // setup next fragment
                if (activity.getStopsToShowInMap() == null) {
                    return;
                }

                if (activity.getStopsToShowInMap().size() == 0) {
                    return;
                }

                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // MapFragment gets a flag that is true only in origin mode, plus a tag naming this
                // screen as the source.
                Fragment fragment = MapFragment.newInstance(comingFrom.equals(fromOrigin), "fromSearchListFragment");
                fragmentManager.beginTransaction()
                        .setCustomAnimations(
                                R.anim.right_enter,
                                R.anim.left_out,
                                R.anim.left_enter,
                                R.anim.right_out
                        )
                        .replace(R.id.main_fragment_container, fragment, "MAP_FRAGMENT")
                        .addToBackStack(null)
                        .commit();
            }
        }
        fabNearMe.setClickable(true);
    }

    /**
     * With non-empty text, the stop list title and the near-me button are hidden and the mode's
     * adapter is filtered asynchronously. The filter callback gets the match count and toggles the
     * no-results panel or the places row. Empty text reruns the view setup to restore the title,
     * the near-me button and the filter label, then clears the filter. Any exception, such as a
     * null adapter, is printed and swallowed.
     */
    TextWatcher zoneOrLineTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {

                // onCreateView clears the text before it assigns searchClear, so the first call of
                // this watcher finds it null and looks it up here.
                if (searchClear == null) {
                    searchClear = fragmentView.findViewById(R.id.search_clear);
                }
                if (s.length() > 0) {
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.INVISIBLE);
                }

                if (s.toString().length() > 0) {
                    lvsearchTitle.setVisibility(View.GONE);
                    containerSearch.setVisibility(View.VISIBLE);
                    fabNearMe.setVisibility(View.GONE);

                    if (comingFrom.equals(fromLine)) {
                        activity.getLineAdapter().getFilter().filter(s, matchCount -> {
                            if (matchCount > 0) {
                                hideNoResults();
                            } else {
                                showNoResults();
                            }
                        });
                    } else if (comingFrom.equals(fromOrigin)) {
                        activity.getOriginAdapter().getFilter().filter(s, matchCount -> {
                            // With address search, the match count decides the places row instead
                            // of the no-results panel. For example, text matching 2 stops offers
                            // the address row, while 5 matches hide it.
                            if (Config.getProfile().hasAddressSearch()) {
                                shouldShowPlacesTv(matchCount);
                            } else if (matchCount > 0) {
                                hideNoResults();
                            } else {
                                showNoResults();
                            }
                        });
                    } else if (comingFrom.equals(fromDestination)) {

                        activity.getDestinationAdapter().getFilter().filter(s, matchCount -> {
                            if (Config.getProfile().hasAddressSearch()) {
                                shouldShowPlacesTv(matchCount);
                            } else if (matchCount > 0) {
                                hideNoResults();
                            } else {
                                showNoResults();
                            }
                        });
                    }

                } else {
                    if (comingFrom.equals(fromLine)) {
                        setupLineView();
                        activity.getLineAdapter().getFilter().filter(s, matchCount -> {
                            if (matchCount > 0) {
                                hideNoResults();
                            } else {
                                showNoResults();
                            }
                        });
                    } else if (comingFrom.equals(fromOrigin)) {
                        setupODView();
                        activity.getOriginAdapter().getFilter().filter(s, matchCount -> {
                            if (matchCount > 0) {
                                hideNoResults();
                            } else {
                                showNoResults();
                            }
                        });
                    } else if (comingFrom.equals(fromDestination)) {
                        setupODView();
                        activity.getDestinationAdapter().getFilter().filter(s, matchCount -> {
                            if (matchCount > 0) {
                                hideNoResults();
                            } else {
                                showNoResults();
                            }
                        });
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Any count below 3, including 0, offers address search.
     */
    private void shouldShowPlacesTv(int count) {
        if (count < 3) {
            showPlacesTv();
        } else {
            hidePlacesTv();
        }
    }

    private void showPlacesTv() {
        if (Config.getProfile().hasAddressSearch()) {
            // The row is not shown again while address mode is active.
            if (!inAddressMode) {
                placesRow.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hidePlacesTv() {
        if (Config.getProfile().hasAddressSearch()) {
            placesRow.setVisibility(View.GONE);
        }
    }

    private void showNoResults() {
        // The early return makes repeated calls do nothing. The stop list is hidden and the
        // no-results panel takes its place.
        if (containerList.getVisibility() == View.GONE) {
            return;
        }

        containerList.setVisibility(View.GONE);
        containerNoResults.setVisibility(View.VISIBLE);
    }

    private void hideNoResults() {
        // The mirror of showNoResults: it does nothing when the list is already visible.
        if (containerList.getVisibility() == View.VISIBLE) {
            return;
        }

        containerList.setVisibility(View.VISIBLE);
        containerNoResults.setVisibility(View.GONE);
    }

    /**
     * Detaches the address watcher, reattaches the stop watcher and shows the stop list again. An
     * HRArrayAdapter gets its filter cleared and the title reappears. When called from the address
     * watcher, the text is already empty.
     */
    private void switchToZoneMode() {
        if (!inAddressMode) {
            return;
        }

        inAddressMode = false;
        imageSearch.setImageResource(R.drawable.ic_search_black);

        if (addressTextWatcher != null) {
            searchText.removeTextChangedListener(addressTextWatcher);
        }

        if (zoneOrLineTextWatcher != null) {
            searchText.addTextChangedListener(zoneOrLineTextWatcher);
        }

        listViewPlaces.setVisibility(View.GONE);
        listviewSearch.setVisibility(View.VISIBLE);

        ListAdapter adapter = listviewSearch.getAdapter();
        if (adapter != null && adapter instanceof HRArrayAdapter) {
            ((HRArrayAdapter) adapter).getFilter().filter("");
            lvsearchTitle.setVisibility(View.VISIBLE);
        }
    }

    private void switchToAddressMode() {
        if (!Config.getProfile().hasAddressSearch()) {
            return;
        }
        if (inAddressMode) {
            return;
        }

        // The flag is set before the watchers are swapped, so showPlacesTv keeps the row hidden
        // from this point on.
        inAddressMode = true;

        imageSearch.setImageResource(R.drawable.ic_location);

        if (zoneOrLineTextWatcher != null) {
            searchText.removeTextChangedListener(zoneOrLineTextWatcher);
        }

        if (addressTextWatcher != null) {
            searchText.addTextChangedListener(addressTextWatcher);
        }

        listviewSearch.setVisibility(View.GONE);
        listViewPlaces.setVisibility(View.VISIBLE);

        // Queries at once with the current text, whatever its length, unlike the address watcher,
        // which waits for three characters.
        filterPlacesByText(searchText.getText().toString());
    }

    TextWatcher addressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (searchClear == null) searchClear = fragmentView.findViewById(R.id.search_clear);
                // Empty text returns to stop search. One or two characters send no query. For
                // example, "Ru" waits and "Rua" queries.
                if (s.length() == 0) {
                    switchToZoneMode();
                } else if (s.length() > 2) {
                    filterPlacesByText(s.toString());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Builds a prediction request limited to addresses in the country code PT, within the current
     * session. When a fix is known, it is set as the origin.
     */
    private void filterPlacesByText(String text) {
        if (token == null) {
            token = AutocompleteSessionToken.newInstance();
        }

        FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder();
        if (currentLocation != null) {
            builder.setOrigin(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        }
        builder.setCountries("PT");
        builder.setTypeFilter(TypeFilter.ADDRESS);
        builder.setSessionToken(token);
        builder.setQuery(text);

        FindAutocompletePredictionsRequest request = builder.build();


        // The first response creates and attaches the adapter and leaves the no-results panel
        // unchanged. Later responses replace values and refresh the list, or invalidate it and
        // show no-results when the response is empty. Failures other than ApiException are silent.
        activity.getPlacesClient().findAutocompletePredictions(request).addOnSuccessListener((response) -> {
            if (placesAdapter == null) {
                placesAdapter = new PlacesAdapter(activity, R.layout.place_row, response.getAutocompletePredictions());

                listViewPlaces.setAdapter(placesAdapter);

            } else {
                if (response.getAutocompletePredictions() != null && response.getAutocompletePredictions().size() > 0) {
                    // Only the adapter's own values field changes, not ArrayAdapter's internal
                    // list. getView and getCount read values, so the rows follow the new
                    // predictions.
                    placesAdapter.values = response.getAutocompletePredictions();
                    placesAdapter.notifyDataSetChanged();
                    hideNoResults();
                } else {
                    placesAdapter.notifyDataSetInvalidated();
                    showNoResults();
                }
            }
        }).addOnFailureListener((exception) -> {
            if (exception instanceof ApiException) {
                Log.e(TAG, "Places autocomplete not found: " + exception.getMessage());
                activity.showErrorToast(getString(R.string.search_not_available));
            }
        });
    }

    /**
     * Fetches only the ID, name and coordinates of the chosen prediction, within the same session
     * token.
     */
    private void selectedPlace(AutocompletePrediction place) {
        if (place == null) return;

        activity.showProcessingDialog();

        if (token == null) {
            token = AutocompleteSessionToken.newInstance();
        }

        FetchPlaceRequest request = FetchPlaceRequest.newInstance(place.getPlaceId(), Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));


        activity.getPlacesClient().fetchPlace(request).addOnSuccessListener((response) -> {
            // The session ends once a place is fetched, so the next query gets a new token.
            token = null;

            Place foundPlace = response.getPlace();

            Log.i(TAG, "Place found: " + foundPlace.getLatLng());

            if (foundPlace.getLatLng() != null) {
                Location location = new Location("");
                location.setLatitude(foundPlace.getLatLng().latitude);
                location.setLongitude(foundPlace.getLatLng().longitude);

                // Stops within PLACES_DISTANCE of the place's coordinates are looked up
                // synchronously. The dialog is closed only after this and before the screen
                // navigates or shows a toast.
                List<Stop> nearestStops = SharedObjects.getInstance().getNearestStopsByDistance(PLACES_DISTANCE, location);
                activity.dismissProcessingDialog();

                if (nearestStops != null && nearestStops.size() > 0) {

                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    // PlaceStopFragment gets a flag that is true only in origin mode.
                    boolean inOrigin = comingFrom.equals(fromOrigin);
                    // The constructor also keeps these values in the fragment's arguments, so a
                    // fragment the system recreates reads them back.
                    Fragment fragment = new PlaceStopFragment(foundPlace, inOrigin, nearestStops);
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(
                                    R.anim.right_enter,
                                    R.anim.left_out,
                                    R.anim.left_enter,
                                    R.anim.right_out
                            )
                            .replace(R.id.main_fragment_container, fragment, "STOP_MAP_FRAGMENT")
                            .addToBackStack(null)
                            .commit();

                } else {
                    activity.showInfoToast(getString(R.string.stops_not_near_address));
                }
            }

        }).addOnFailureListener((exception) -> {
            token = null;
            // Whatever the failure, the processing dialog shown before the fetch goes.
            activity.dismissProcessingDialog();

            if (exception instanceof ApiException) {
                Log.e(TAG, "Place not found: " + exception.getMessage());
                activity.showErrorToast(getString(R.string.search_not_available));
            }
        });
    }

    /**
     * Renders autocomplete predictions from its own values list, which filterPlacesByText replaces
     * between queries.
     */
    private class PlacesAdapter extends ArrayAdapter<AutocompletePrediction> {
        private Context context;
        private List<AutocompletePrediction> values;

        public PlacesAdapter(Context context, int resource, List<AutocompletePrediction> values) {
            super(context, resource, values);

            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call, without reusing convertView.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.place_row, parent, false);

            AutocompletePrediction place = values.get(position);

            TextView placeMain = rowView.findViewById(R.id.tv_place_main);
            TextView placeSecondary = rowView.findViewById(R.id.tv_place_secondary);

            if (place != null) {
                // A null style returns the plain text with no highlighting of the matched part.
                placeMain.setText(place.getPrimaryText(null));
                // The secondary line is set only when it is non-empty. Otherwise the layout's
                // default text stays.
                if (place.getSecondaryText(null) != null && place.getSecondaryText(null).length() > 0) {
                    placeSecondary.setText(place.getSecondaryText(null));
                }
            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a row fetches that prediction and opens the stops near it.
                    selectedPlace(place);
                }
            });

            return rowView;
        }

        @Override
        public int getCount() {
            // Follows values rather than the superclass list, so the count matches the latest
            // response.
            return values.size();
        }
    }
}
