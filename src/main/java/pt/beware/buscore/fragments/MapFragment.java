/*
 * Shows a Google map of bus stops and lets the user pick one as origin or destination, or open the
 * next-stops screen for it. The stops are either those of the trip selected in MainActivity or a
 * list that activity holds for the map. onCreateView reads those stops, builds a MapView and
 * requests the map asynchronously. onMapReady then configures the map and, depending on the
 * profile, draws the stops through a ClusterManager in loadPoints or as plain markers in refresh.
 * The lifecycle callbacks are forwarded to the MapView, and picking a stop calls back into
 * MainActivity before popping the back stack.
 */
package pt.beware.buscore.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.clustering.ClusterManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopHour;
import pt.beware.buscore.domain.StopTime;
import pt.beware.buscore.domain.Trip;
import pt.beware.buscore.misc.GooglePlay;
import pt.beware.buscore.misc.MyINFOClusterItem;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.MapWrapperLayout;
import pt.beware.buscore.utils.OnInfoWindowElemTouchListener;
import pt.beware.buscore.utils.Utils;

/**
 * Also receives info-window clicks on cluster items once onMapReady enables clustering.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, ClusterManager.OnClusterItemInfoWindowClickListener<MyINFOClusterItem> {

    /**
     * Values for the comingFrom argument. Below, trip mode turns off stop selection and adds the
     * directions and next-stops actions, and the search-list value makes goBack pop twice.
     */
    public static final String fromSearchListFragment = "fromSearchListFragment";
    public static final String fromSearchFragment = "fromSearchFragment";
    public static final String fromTripSpineFragment = "fromTripSpineFragment";

    /**
     * Weak reference to the fragment whose view is current. It is set in onCreateView and cleared
     * in onStop, so holders see null while the fragment is stopped.
     */
    public static WeakReference<MapFragment> instance = null;

    /**
     * The one instance handed out by newInstance until it is destroyed. Every caller shares it,
     * and each call overwrites its arguments.
     */
    private static MapFragment fragment = null;

    // Argument keys
    private static final String IS_ORIGIN = "IS_ORIGIN";
    private static final String MAP_FRAG_COMING_FROM = "MAP_FRAG_COMING_FROM";

    // UI Objects
    private MainActivity activity;
    private Context context;
    private Trip trip;
    private MapView mapView;
    private MapWrapperLayout mapWrapperLayout;
    private FloatingActionButton buttonQrCode;

    // General
    private GoogleMap map;
    private boolean isOrigin;
    private String comingFrom;
    private List<Stop> stopList;
    /**
     * Maps the id of each plain marker added in refresh to its stop id, so
     * selectedMarkerWindowAction can find the stop again from a clicked marker.
     */
    private Map<String, Integer> markerIdStopIdMap;
    private ArrayList<MarkerOptions> markers;
    /**
     * Created in onMapReady only when the profile enables clustering, and loadPoints reads it only
     * in that same case.
     */
    private ClusterManager<MyINFOClusterItem> mClusterManager;

    /**
     * Uses a singleton design pattern to provide a MapFragment instance
     *
     * @return The shared MapFragment instance with the given arguments.
     */
    public static MapFragment newInstance(boolean isOrigin, String comingFrom) {
        // The same object is reused, so a later call replaces the arguments of the fragment
        // already handed out; they are read again only in onCreate.
        if (fragment == null)
            fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_ORIGIN, isOrigin);
        args.putString(MAP_FRAG_COMING_FROM, comingFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, isOrigin stays false and comingFrom stays null.
        Bundle args = getArguments();
        if (args != null) {
            isOrigin = args.getBoolean(IS_ORIGIN);
            comingFrom = args.getString(MAP_FRAG_COMING_FROM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates layout
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        view.setBackgroundColor(Color.parseColor("#654321"));

        // Both collections are rebuilt with each new view, so markers recorded for an earlier view
        // are not kept.
        markers = new ArrayList<>();
        markerIdStopIdMap = new HashMap<>();
        instance = new WeakReference<>(this);

        // Opens the QR code scanner for the same side, origin or destination, and passes it the
        // matching candidate list from the activity. Used only as the action-bar button in trip
        // mode.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView logoIcon = getActivity().findViewById(R.id.action_bar_icon);
                logoIcon.setVisibility(View.GONE);

                FragmentManager fm = activity.getSupportFragmentManager();
                QRCodeScannerFragment fragment;

                if (isOrigin)
                    fragment = QRCodeScannerFragment.newInstance(isOrigin, activity.getOriginList());
                else
                    fragment = QRCodeScannerFragment.newInstance(isOrigin, activity.getDestinationList());

                fm.beginTransaction()
                        .setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                        .replace(R.id.main_fragment_container, fragment, "QRCODE_SCANNER_FRAGMENT")
                        .addToBackStack(null)
                        .commit();
            }
        };

        // Gets reference to main activity
        activity = (MainActivity) getActivity();
        // With no host activity no view is made; the same happens below when no trip is selected.
        if (activity == null)
            return null;

        /*
          FETCH DATA
         */
        if (comingFrom.equals(fromTripSpineFragment)) {
            // In trip mode the stops come from the activity's selected trip, and the action bar
            // gets the QR button only when the profile allows it.
            if (Config.getProfile().showQrCode())
                activity.createCustomActionBarWithBtnAction(Utils.getStringByResId(R.string.title_search), R.drawable.icon_qrcode, R.color.white, false, click);
            else
                activity.createCustomActionBarWithBtnAction(Utils.getStringByResId(R.string.title_search), -1, R.color.white, false, null);

            trip = activity.getSelectedTrip();
            if (trip == null)
                return null;
            processTrip();
        } else {
            activity.createCustomActionBarWithBtnAction(Utils.getStringByResId(R.string.title_search_map), -1, R.color.white, false, null);
            // Any other source shows whatever stop list the activity holds for the map.
            stopList = activity.getStopsToShowInMap();
        }

        RelativeLayout mapContainer = view.findViewById(R.id.map_container);
        createAndAttachMapView(mapContainer, savedInstanceState);

        mapWrapperLayout = view.findViewById(R.id.map_wrapper_layout);

        return view;
    }

    /**
     * Builds stopList in trip order, one entry per stop hour or stop time. Trips with an overflow
     * look their stops up through Data, the others through the shared all-stops map.
     */
    private void processTrip() {
        stopList = new ArrayList<>();

        if (trip.hasOverflow()) {
            for (StopHour stopHour : trip.getStopHours()) {
                Stop stop = Data.getInstance().getStop(stopHour.getStopId());
                stopList.add(stop);
            }
        } else {
            for (StopTime sTime : trip.getStopTimes()) {
                Stop stop = SharedObjects.getInstance().getAllStopsMap().get(sTime.getStopId());
                stopList.add(stop);
            }
        }
    }

    /**
     * Creates a Google Maps MapView and attaches it to the given parent
     */
    private void createAndAttachMapView(ViewGroup parent, Bundle savedInstanceState) {
        Utils.print("Getting mapView");
        GoogleMapOptions options = new GoogleMapOptions();
        mapView = new MapView(activity, options);
        // The MapView needs the saved state here and the lifecycle forwarding below; getMapAsync
        // calls onMapReady on the main thread once the map is available.
        mapView.onCreate(savedInstanceState);  // Instantiate the MapView with savedInstanceState
        mapView.getMapAsync(this); // Instantiate the MapView with this as a listener
        // Index 0 places the map beneath the container's other children.
        parent.addView(mapView, 0);

        // An initialization failure is only logged, and the map view stays attached.
        try {
            MapsInitializer.initialize(activity);
        } catch (Exception e) {
            Log.e("", "" + e.getMessage(), e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null)
            mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the static reference; onCreateView sets it again when the next view is made.
        instance = null;
        if (mapView != null)
            mapView.onStop();
    }

    @Override
    public void onResume() {
        // Forwarded before super.onResume, while the other callbacks forward after super.
        if (mapView != null)
            mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view has its own MapView (onCreateView builds a new one when the fragment comes
        // back from the back stack), so the one of this view is destroyed with it.
        if (mapView != null)
            mapView.onDestroy();
        mapView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
        // The shared instance is released with its activity; newInstance then makes a new one.
        if (fragment == this)
            fragment = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Draws each stop as a plain marker and fits the camera to all of them. It is used when
     * clustering is off, triggered once by the first camera change. Before onMapReady, or without
     * Google Play services, it does nothing.
     */
    public void refresh() {
        if (!GooglePlay.isAvailable(getActivity()))
            return;

        if (map == null)
            return;

        map.clear();

        // Builds up a new LatLngBounds and zooms the map to suitably display all markers
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        // Keeps markers 80 dp away from the map edges when the bounds are fitted.
        int padding = dpToPx(80);

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.item_circle);

        // After map.clear the map stays empty when there are no stops, and the bounds builder is
        // never built.
        if (stopList == null || stopList.size() <= 0)
            return;

        // Entries of markerIdStopIdMap are kept across calls; the new marker ids are added
        // alongside the old ones.
        markers.clear();
        for (Stop stop : stopList) {
            String snippetData = null;

            // The snippet is the zone name when the profile shows zones and the stop has a zone,
            // otherwise the stop's line list string. The info window and hasTooManyLines both read
            // this text.
            if (Config.getProfile().showOperatorZoneInMap() && stop.getZone() != null) {
                OperatorZone zone = SharedObjects.getInstance().getAllZonesMap().get(stop.getZone().getId());
                snippetData = zone.getName();
            } else {
                snippetData = stop.getUniqueLineCompanyIdListString();
            }

            MarkerOptions marker = new MarkerOptions()
                    .position(new LatLng(stop.getLatitude(), stop.getLongitude()))
                    .title(stop.getStopName())
                    .icon(icon)
                    .snippet(snippetData);
            boundBuilder.include(marker.getPosition());
            // addMarker returns the placed marker, whose id later identifies the stop on click.
            markerIdStopIdMap.put(map.addMarker(marker).getId(), stop.getId());
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundBuilder.build(), padding);
        if (cameraUpdate == null)
            Utils.print("CAMERA UPDATE IS NULL (dafuq?)");
        map.animateCamera(cameraUpdate);
    }

    /**
     * Clustered drawing: rebuilds every cluster item from stopList and moves the camera to fit
     * them. It runs from the first camera-idle event set up in onMapReady, followed by cluster().
     * With clustering off it only clears the map.
     */
    private void loadPoints() {
        if (map == null || stopList == null)
            return;

        map.clear();

        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        int padding = dpToPx(80);

        if (Config.getProfile().useMapClustering()) {
            mClusterManager.clearItems();
            int cont = 0;
            for (Stop stop : stopList) {
                // Stops with a zero latitude or longitude are left off both the map and the
                // bounds, and they do not advance cont.
                if (stop.getLatitude() == 0f || stop.getLongitude() == 0f)
                    continue;

                boundBuilder.include(new LatLng(stop.getLatitude(), stop.getLongitude()));

                String snippetData = null;
                MyINFOClusterItem item = null;

                if (!(Config.getProfile().showOperatorZoneInMap() && stop.getZone() != null)) {
                    snippetData = stop.getUniqueLineCompanyIdListString();
                    item = new MyINFOClusterItem(stop.getId(), stop.getStopName(), snippetData, stop.getLatitude(), stop.getLongitude(), R.drawable.item_circle);
                } else {
                    OperatorZone zone = SharedObjects.getInstance().getAllZonesMap().get(stop.getZone().getId());
                    snippetData = zone.getName();
                    item = new MyINFOClusterItem(stop.getId(), stop.getStopName(), snippetData, stop.getLatitude(), stop.getLongitude(), R.drawable.item_circle);
                }

                // In trip mode each placed item is numbered from 1 in both its order and its
                // title. For example, with five stops placed, item 1 gets the origin pin and item
                // 5, equal to stopList.size(), gets the destination pin.
                if (comingFrom.equals(fromTripSpineFragment)) {
                    item.setOrder(cont + 1);
                    item.setTitle((cont + 1) + " - " + stop.getStopName());
                    if (cont + 1 == 1)
                        item.setIconRes(R.drawable.map_pin_origin);
                    else if (cont + 1 == stopList.size())
                        item.setIconRes(R.drawable.map_pin_destination);
                }

                // cont is zero-based here, so an overflow position of 2 marks the third placed
                // item. This icon overrides an origin or destination pin.
                if (trip != null && trip.hasOverflow() && cont == trip.getOverflowPosition())
                    item.setIconRes(R.drawable.item_circle_with_bus_trans);

                mClusterManager.addItem(item);
                cont++;
            }

            // Outside trip mode, the user's stored location is added to the bounds so that it is
            // visible too.
            try {
                if (Utils.hasLocationPermission(context) && SPManager.getCurrentLocation() != null && !comingFrom.equals(fromTripSpineFragment)) {
                    Location location = SPManager.getCurrentLocation();
                    boundBuilder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                }

                // Any exception here, such as building bounds that include no points, is swallowed
                // and the camera stays where it was.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundBuilder.build(), padding);
                map.moveCamera(cameraUpdate);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Scales by the horizontal physical dpi over the 160 dpi baseline. For example, with an xdpi
     * of 320, dpToPx(80) gives 80 × 2 = 160 px; Math.round settles fractional ratios.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public void onClusterItemInfoWindowClick(MyINFOClusterItem myINFOClusterItem) {
        // Long line lists are shown in a full-width dialog whose body selects the stop when
        // tapped; short ones select the stop at once.
        if (Utils.hasTooManyLines(myINFOClusterItem.getSnippet())) {
            Dialog dialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);

            LayoutInflater layoutInflater = activity.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.info_window_popup, null);

            LinearLayout container = view.findViewById(R.id.popup_container);
            TextView title = view.findViewById(R.id.popup_title);
            TextView subtitle = view.findViewById(R.id.popup_subtitle);

            title.setText(myINFOClusterItem.getTitle());
            subtitle.setText(myINFOClusterItem.getSnippet());
            container.setOnClickListener(v -> {
                selectedClusterItemWindowAction(myINFOClusterItem);
                dialog.dismiss();
            });

            // In trip mode the dialog also offers directions and the next-stops screen, since
            // selecting a stop does nothing in that mode.
            if (comingFrom.equalsIgnoreCase(fromTripSpineFragment)) {
                LinearLayout buttonsContainer = view.findViewById(R.id.container_buttons);
                buttonsContainer.setVisibility(View.VISIBLE);

                Button button = view.findViewById(R.id.directionBtn);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.showMapDirections(activity, myINFOClusterItem.getPosition());
                        dialog.dismiss();
                    }
                });

                button = view.findViewById(R.id.nextStopsBtn);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stop is looked up by id in the shared map; if it is absent, the
                        // dialog stays open.
                        Stop selectedStop = SharedObjects.getInstance().getAllStopsMap().get(myINFOClusterItem.getStopId());
                        if (selectedStop != null) {
                            nextStopsClick(selectedStop);
                            dialog.dismiss();
                        }
                    }
                });
            }

            dialog.setContentView(view);
            dialog.setCancelable(true);

            // Copies the dialog window's attributes and widens them to the full screen width, with
            // the height fitted to the content.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
        } else {
            selectedClusterItemWindowAction(myINFOClusterItem);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without Google Play services, map stays null, so refresh and loadPoints do nothing.
        if (!GooglePlay.isAvailable(activity))
            return;

        Log.d("LOGS", "Map Ready!");

        this.map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(true);

        // The my-location layer is turned on only when location permission is granted.
        if (Utils.hasLocationPermission(context))
            map.setMyLocationEnabled(true);
        else
            map.setMyLocationEnabled(false);

        // With clustering, the cluster manager takes the map's info-window clicks and passes item
        // clicks on to this fragment.
        if (Config.getProfile().useMapClustering()) {
            mClusterManager = new ClusterManager<>(activity, map);
            mClusterManager.setRenderer(new StopClusterRenderer(getActivity(), map, mClusterManager));

            // Point the map's listeners at the listeners implemented by the cluster manager
            map.setOnInfoWindowClickListener(mClusterManager);
            mClusterManager.setOnClusterItemInfoWindowClickListener(MapFragment.this);
            // The first idle event swaps this listener for the cluster manager, so loadPoints runs
            // once here and later idle events only recluster.
            map.setOnCameraIdleListener(() -> {
                map.setOnCameraIdleListener(mClusterManager);
                map.setOnMarkerClickListener(mClusterManager);
                loadPoints();
                mClusterManager.cluster();
            });
        } else {
            // Without clustering, a marker's info-window click goes through the same
            // dialog-or-select choice as onClusterItemInfoWindowClick, but finds the stop through
            // markerIdStopIdMap.
            map.setOnInfoWindowClickListener(marker -> {
                if (Utils.hasTooManyLines(marker.getSnippet())) {
                    Dialog dialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);

                    LayoutInflater layoutInflater = activity.getLayoutInflater();
                    View view = layoutInflater.inflate(R.layout.info_window_popup, null);

                    LinearLayout container = view.findViewById(R.id.popup_container);
                    TextView title = view.findViewById(R.id.popup_title);
                    TextView subtitle = view.findViewById(R.id.popup_subtitle);

                    title.setText(marker.getTitle());
                    subtitle.setText(marker.getSnippet());
                    container.setOnClickListener(v -> {
                        selectedMarkerWindowAction(marker);
                        dialog.dismiss();
                    });

                    dialog.setContentView(view);
                    dialog.setCancelable(true);

                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(layoutParams);
                    dialog.show();
                } else {
                    selectedMarkerWindowAction(marker);
                }
            });
            // Runs refresh on the first camera change and then removes itself, so the markers are
            // drawn once.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    refresh();
                    map.setOnCameraChangeListener(null);
                }
            });
        }

        // Supplies a custom info window for markers that have both a title and a snippet;
        // returning null from both methods falls back to the default window.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                if (Utils.stringIsNullOrEmpty(marker.getTitle()))
                    return null;

                if (Utils.stringIsNullOrEmpty(marker.getSnippet())) {
                    return null;
                }

                View view = activity.getLayoutInflater().inflate(R.layout.info_window, null);

                TextView title = view.findViewById(R.id.title);
                TextView subtitle = view.findViewById(R.id.subtitle);
                title.setText(marker.getTitle());

                // The subtitle shows the line text that Utils.getStopLinesTextForMarker builds
                // from the snippet.
                subtitle.setText(Utils.getStopLinesTextForMarker(marker.getSnippet()));

                // An info window is a rendered image, so its buttons receive touches through
                // OnInfoWindowElemTouchListener and the MapWrapperLayout registered with this
                // marker and view.
                if (comingFrom.equalsIgnoreCase(fromTripSpineFragment)) {
                    ConstraintLayout buttonsContainer = view.findViewById(R.id.container_buttons);
                    ImageButton directionButton = view.findViewById(R.id.directionBtn);
                    ImageButton nextStopsButton = view.findViewById(R.id.nextStopsBtn);

                    directionButton.setOnTouchListener(new OnInfoWindowElemTouchListener(directionButton, marker) {
                        @Override
                        protected void onClickConfirmed(View v, Marker marker) {
                            Utils.showMapDirections(activity, marker.getPosition());
                        }
                    });

                    nextStopsButton.setOnTouchListener(new OnInfoWindowElemTouchListener(nextStopsButton, marker) {
                        @Override
                        protected void onClickConfirmed(View v, Marker marker) {
                            marker.hideInfoWindow();
                            // Takes the first stop in stopList whose name is contained in the
                            // marker title; in trip mode that title also carries a number prefix.
                            for (Stop stop : stopList) {
                                if (marker.getTitle().contains(stop.getStopName())) {
                                    nextStopsClick(stop);
                                    break;
                                }
                            }
                        }
                    });

                    buttonsContainer.setVisibility(View.VISIBLE);
                    mapWrapperLayout.setMarkerWithInfoWindow(marker, view);
                }
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        mapWrapperLayout.init(map, Utils.dpToPx(40));
    }

    /**
     * Selects the stop behind a plain marker and returns to the previous screen; in trip mode it
     * does nothing.
     */
    private void selectedMarkerWindowAction(Marker marker) {
        if (comingFrom.equals(fromTripSpineFragment))
            return;

        // The marker id must have been recorded by refresh for this lookup to find a stop id.
        int stopId = markerIdStopIdMap.get(marker.getId());
        Stop selectedStop = SharedObjects.getInstance().getAllStopsMap().get(stopId);
        sendStopToActivity(selectedStop);
        goBack();
    }

    private void selectedClusterItemWindowAction(MyINFOClusterItem item) {
        if (comingFrom.equals(fromTripSpineFragment))
            return;

        int stopId = item.getStopId();
        Stop selectedStop = SharedObjects.getInstance().getAllStopsMap().get(stopId);
        sendStopToActivity(selectedStop);
        goBack();
    }

    /**
     * Hands the stop to the activity as origin or destination, according to isOrigin. Stops
     * without a zone are not handed over, but the callers still run goBack.
     */
    private void sendStopToActivity(Stop selectedStop) {
        if (selectedStop == null)
            return;

        if (comingFrom.equals(fromTripSpineFragment))
            return;

        if (selectedStop.getZone() == null)
            return;

        if (isOrigin)
            activity.setOrigin(selectedStop);
        else
            activity.setDestination(selectedStop);
    }

    /**
     * Opens the next-stops screen for this single stop, replacing the main container and adding to
     * the back stack so that Back returns to the map.
     */
    private void nextStopsClick(Stop stop) {
        if (stop == null)
            return;

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ArrayList<Stop> userStops = new ArrayList<>();

        userStops.add(stop);

        Bundle b = new Bundle();
        b.putParcelableArrayList(NextStopsFragment.ORIGIN_STOP_LIST, userStops);

        NextStopsFragment fragment = NextStopsFragment.getInstance("");
        fragment.setArguments(b);

        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                .replace(R.id.main_fragment_container, fragment, "NEXT_STOPS_FRAGMENT")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Pops the map; when coming from the search list, a second pop also removes the entry below
     * it.
     */
    private void goBack() {
        activity.getSupportFragmentManager().popBackStack();

        if (comingFrom.equals(fromSearchListFragment))
            activity.getSupportFragmentManager().popBackStack();
    }
}
