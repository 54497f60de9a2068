/*
 * Shows bus stops on a Google map inside a parent screen, which the "fromFragment" argument names
 * and which supplies the stop list. onCreateView builds a MapView by hand and the lifecycle
 * methods forward each call to it. onMapReady sets the map up once, either with a ClusterManager
 * or with plain markers depending on the profile, and installs a camera-idle listener that starts
 * the first load. LoadStopsInMapAsyncTask copies the parent's list on a background thread, adds
 * items or markers, and publishes one bounds value so the camera frames them. Info-window and
 * popup taps lead to opening the next-stops screen or handing the stop back to the parent.
 */
package pt.beware.buscore.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.GooglePlay;
import pt.beware.buscore.misc.MyINFOClusterItem;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.MapWrapperLayout;
import pt.beware.buscore.utils.OnInfoWindowElemTouchListener;
import pt.beware.buscore.utils.Utils;

public class NetworkMapFragment extends Fragment implements OnMapReadyCallback, ClusterManager.OnClusterItemInfoWindowClickListener<MyINFOClusterItem> {

    /**
     * Set at the end of a full or repeated onCreateView and nulled in onDestroy; being weak,
     * holding it does not keep the fragment object reachable.
     */
    public static WeakReference<NetworkMapFragment> instance = null;

    /**
     * Read from the FROM argument; only "NetworkFragment" and "PlaceStopFragment" select a stop
     * source, and any other value or null makes a load clear the map.
     */
    private String fromFragment = null;
    private static final String FROM = "fromFragment";

    private View fragmentView;
    private MapView mapView;
    private MapWrapperLayout mapWrapperLayout;

    /**
     * Stays null until onMapReady passes the Google Play check; update and centerMapWithStops
     * return early while it is null.
     */
    private GoogleMap map;
    /**
     * Created only when the profile uses map clustering; in plain-marker mode it stays null.
     */
    private ClusterManager<MyINFOClusterItem> mClusterManager;

    private String previous;

    private MainActivity activity;
    private Context context;

    /**
     * Rebuilt on each non-clustered load and holds that pass's MarkerOptions, whose count decides
     * whether bounds are published.
     */
    private ArrayList<MarkerOptions> markers;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the location-permission checks made later inside the camera-idle listeners.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view this fragment built earlier (the tab is detached and attached again) is
        // returned unchanged, so the map, markers and listeners are not created a second time,
        // and this fragment is again the registered one. The reference is cleared in onDestroy.
        if (fragmentView != null) {
            instance = new WeakReference<>(this);
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_map, container, false);

        // With no activity, no MapView is created; the inflated view is still returned.
        activity = (MainActivity) getActivity();
        if(activity == null) return fragmentView;

        // The map is built and its async callback requested before the arguments are read, so
        // fromFragment may still be unset if onMapReady ran synchronously.
        createAndAttachMapView(fragmentView.findViewById(R.id.map_container), savedInstanceState);

        Bundle args = this.getArguments();
        // The arguments bundle must be present.
        fromFragment = args.getString(FROM);

        fragmentView.setBackgroundColor(Color.parseColor("#654321"));
        markers = new ArrayList<>();
        // The wrapper receives the map and its offset in onMapReady, and each custom info window
        // view through setMarkerWithInfoWindow.
        mapWrapperLayout = fragmentView.findViewById(R.id.map_wrapper_layout);

        // The instance is registered only after a full build.
        instance = new WeakReference<>(this);

        return fragmentView;
    }


    private void createAndAttachMapView(ViewGroup container, Bundle savedInstanceState) {
        Utils.print("Getting mapView");
        // The MapView is created in code with default options rather than inflated from the
        // layout.
        mapView = new MapView(getActivity(),
                new GoogleMapOptions());
        // MapView needs onCreate before getMapAsync. It also needs the lifecycle calls forwarded
        // to it, which onStart, onResume, onPause, onStop and onDestroy below do.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(this);

        // Index 0 places the map beneath any other children of the container, so they draw on top
        // of it.
        container.addView(mapView, 0);

        // A failure here is only logged, so building the view continues.
        try {
            MapsInitializer.initialize(this.getActivity());
        } catch (Exception e) {
            Log.e("", e.getMessage() + "", e);
        }
    }

    /**
     * Each call to update, a first camera settle or a new-stops flag starts a fresh task. The stop
     * list is read and copied off the UI thread; every map change is posted with runOnUiThread,
     * and the bounds go through publishProgress so the camera moves on the UI thread.
     */
    private class LoadStopsInMapAsyncTask extends AsyncTask<Void, LatLngBounds, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Utils.print("LoadStopsInMapAsyncTask - doInBackground");
            List<Stop> stopsToUse = null;

            // The parent's list is copied so the loop runs on a snapshot; a null parent list
            // returns without touching the map, unlike an unknown source, which clears it.
            if (fromFragment != null && fromFragment.equals("NetworkFragment")) {
                NetworkFragment nFrag = ((NetworkFragment) getParentFragment());
                if (nFrag.getAllStops() == null)
                    return null;
                stopsToUse = new ArrayList<>(nFrag.getAllStops());
            } else if (fromFragment != null && fromFragment.equals("PlaceStopFragment")) {
                PlaceStopFragment nFrag = ((PlaceStopFragment) getParentFragment());
                if (nFrag.getStopList() == null) {
                    return null;
                }
                stopsToUse = new ArrayList<>(nFrag.getStopList());
            }

            // With no source the map and cluster items are emptied, so stops from an earlier load
            // do not remain.
            if (stopsToUse == null) {
                activity.runOnUiThread(() -> map.clear());
                if (mClusterManager != null)
                    mClusterManager.clearItems();
                return null;
            }

            if (stopsToUse.size() == 0) {
                activity.runOnUiThread(() -> map.clear());
                if (mClusterManager != null)
                    mClusterManager.clearItems();
                return null;
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // Each item keeps the stop id, which selectedClusterItemWindowAction later looks up in
            // the shared stops map. A stop is skipped when either coordinate is exactly 0.0, so
            // (38.7, 0.0) is dropped just like (0.0, 0.0).
            if (Config.getProfile().useMapClustering() && stopsToUse.size() > 0) {
                Utils.print("loadPoints - mClusterManager.clearItems()");
                mClusterManager.clearItems();

                MyINFOClusterItem item = null;
                for (Stop stop : stopsToUse) {
                    if (stop.getLatitude() != 0.0 && stop.getLongitude() != 0.0) {
                        builder.include(new LatLng(stop.getLatitude(), stop.getLongitude()));

                        // The zone name is shown only when the profile asks for it and the stop
                        // has a zone, whose id then needs an entry in the zones map; otherwise the
                        // stop's line company id list is shown.
                        String subtitle = Config.getProfile().showOperatorZoneInMap() && stop.getZone() != null ?
                                SharedObjects.getInstance().getAllZonesMap().get(stop.getZone().getId()).getName() :
                                stop.getUniqueLineCompanyIdListString();

                        item = new MyINFOClusterItem(
                                stop.getId(),
                                stop.getStopName(),
                                subtitle,
                                stop.getLatitude(),
                                stop.getLongitude(),
                                R.drawable.item_circle);
                        Utils.print("loadPoints - item: " + stop.getStopName());
                        mClusterManager.addItem(item);
                    }
                }
                // A single bounds update is sent after every item has been added, when some item
                // was added: LatLngBounds.Builder.build() needs at least one included point.
                if (item != null)
                    publishProgress(builder.build());
            } else {
                // A new empty list, so the size check below passes and every stop with both
                // coordinates non-zero becomes a marker.
                markers = new ArrayList<>();
                // The markers of the previous pass are removed first, on the UI thread.
                activity.runOnUiThread(() -> map.clear());
                if (markers.size() == 0) {
                    String zone;
                    for (Stop stop : stopsToUse) {
                        if (stop.getLatitude() != 0.0 && stop.getLongitude() != 0.0) {
                            // The stop's zone, whose id needs an entry in the zones map; a stop
                            // with no zone lists its line companies, as in the clustered path.
                            zone = stop.getZone() != null ?
                                    SharedObjects.getInstance().getAllZonesMap().get(stop.getZone().getId()).getName() :
                                    stop.getUniqueLineCompanyIdListString();

                            // The snippet holds the zone or company text, which the info window
                            // adapter turns into the lines text and which decides whether a tap
                            // opens the popup.
                            MarkerOptions marker = new MarkerOptions().position(new LatLng(stop.getLatitude(), stop.getLongitude()))
                                    .title(stop.getStopName())
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.item_circle))
                                    .snippet(zone);

                            markers.add(marker);
                            // The map may only be changed on the UI thread.
                            activity.runOnUiThread(() -> map.addMarker(marker));

                            // Bounds are built from the same positions the markers use, so the
                            // camera frames exactly the markers added.
                            builder.include(marker.getPosition());

                        }

                    }
                }

                // Published only when at least one marker was made, since build() needs an
                // included point.
                if (markers.size() > 0) {
                    publishProgress(builder.build());
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(LatLngBounds... bounds) {
            super.onProgressUpdate(bounds);
            if (bounds == null) {
                map.clear();
            } else {
                // newLatLngBounds with padding needs a laid-out map, which is why loads start on
                // camera idle rather than straight from onMapReady.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds[0], dpToPx(80)));

            }

        }
    }

    /**
     * Frames the camera on the current stops without reloading markers. It returns silently when
     * there is no source list, the list is empty or no stop has a position, and it uses the same
     * 0.0 rule to skip stops without a position.
     */
    public void centerMapWithStops() {
        Utils.print("reCenterMapWithStops");
        // No map without Google Play services (see onMapReady)
        if (map == null)
            return;
        // The stop source is chosen from fromFragment the same way as in LoadStopsInMapAsyncTask,
        // and the parent's list is copied.
        List<Stop> stopsToUse = null;
        if (fromFragment != null && fromFragment.equals("NetworkFragment")) {
            NetworkFragment nFrag = ((NetworkFragment) getParentFragment());
            if (nFrag.getAllStops() == null)
                return;
            stopsToUse = new ArrayList<>(nFrag.getAllStops());
        } else if (fromFragment != null && fromFragment.equals("PlaceStopFragment")) {
            PlaceStopFragment nFrag = ((PlaceStopFragment) getParentFragment());
            if (nFrag.getStopList() == null) {
                return;
            }
            stopsToUse = new ArrayList<>(nFrag.getStopList());
        }

        if (stopsToUse == null || stopsToUse.size() <= 0)
            return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasPosition = false;
        for (Stop stop : stopsToUse) {
            if (stop.getLatitude() != 0.0 && stop.getLongitude() != 0.0) {
                builder.include(new LatLng(stop.getLatitude(), stop.getLongitude()));
                hasPosition = true;
            }
        }
        // LatLngBounds.Builder.build() needs at least one included point.
        if (!hasPosition)
            return;

        // GoogleMap is called directly here, so this method must run on the UI thread.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), dpToPx(80)));
    }

    /**
     * Uses the horizontal physical dpi rather than the density bucket: with xdpi 320, 320 / 160 =
     * 2, so 80 dp becomes round(160) = 160 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Each call starts a new background load of the parent's current stop list.
     */
    public void update() {
        // No map without Google Play services (see onMapReady)
        if (map == null)
            return;
        new LoadStopsInMapAsyncTask().execute();
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Clearing the static reference leaves no destroyed map for the parent screens to reach.
        instance = null;
    }

    @Override
    public void onDestroyView() {
        // The fragment view is detached from its parent, so the view has no parent and can be
        // added again when onCreateView returns it.
        if (fragmentView != null &&
                fragmentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
        }
        super.onDestroyView();
    }

    //Cluster Items Listener
    @Override
    public void onClusterItemInfoWindowClick(MyINFOClusterItem myINFOClusterItem) {
        if (Utils.hasTooManyLines(myINFOClusterItem.getSnippet())) {
            final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
            final View popupView = activity.getLayoutInflater().inflate(R.layout.info_window_popup, null);

            LinearLayout layoutPopup = popupView.findViewById(R.id.popup_container);
            TextView title = popupView.findViewById(R.id.popup_title);
            TextView snippet = popupView.findViewById(R.id.popup_subtitle);

            title.setText(myINFOClusterItem.getTitle());
            snippet.setText(myINFOClusterItem.getSnippet());

            // For the network screen the popup shows a directions button and a next-stops button;
            // for other sources a tap anywhere on the popup container selects the stop.
            if (fromFragment.equals("NetworkFragment")) {
                LinearLayout buttons = popupView.findViewById(R.id.container_buttons);
                buttons.setVisibility(View.VISIBLE);

                Button directionBtn = popupView.findViewById(R.id.directionBtn);
                directionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.showMapDirections(activity, myINFOClusterItem.getPosition());
                        dialog.dismiss();
                    }
                });

                Button nextStopsBtn = popupView.findViewById(R.id.nextStopsBtn);
                nextStopsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedClusterItemWindowAction(myINFOClusterItem);
                        dialog.dismiss();
                    }
                });
            } else {
                layoutPopup.setOnClickListener(v -> {
                    selectedClusterItemWindowAction(myINFOClusterItem);
                    dialog.dismiss();
                });
            }

            dialog.setContentView(popupView);
            dialog.setCancelable(true);
            // The window attributes are copied and widened after setContentView, so the dialog
            // spans the screen width and wraps its content height.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);

            dialog.show();
        }


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without Google Play services the map field stays null, which disables update and
        // centerMapWithStops.
        if (!GooglePlay.isAvailable(getActivity()))
            return;

        map = googleMap;
        // The my-location button is enabled here, but the location layer itself is switched on
        // only on camera idle after a permission check.
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(true);

        if (Config.getProfile().useMapClustering()) {
            mClusterManager = new ClusterManager<>(getActivity(), map);
            mClusterManager.setRenderer(new StopClusterRenderer(getActivity(), map, mClusterManager));

            // Info-window clicks go to the ClusterManager, which forwards clicks on single items
            // to onClusterItemInfoWindowClick of this fragment.
            map.setOnInfoWindowClickListener(mClusterManager);
            mClusterManager.setOnClusterItemInfoWindowClickListener(this);

            // Runs on the first camera settle only, because it replaces itself with the
            // ClusterManager, which then re-clusters on every later idle and handles marker
            // clicks.
            map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    if (Utils.hasLocationPermission(context))
                        map.setMyLocationEnabled(true);
                    map.setOnCameraIdleListener(mClusterManager);
                    map.setOnMarkerClickListener(mClusterManager);

                    new LoadStopsInMapAsyncTask().execute();

                    mClusterManager.cluster();
                }
            });
        } else {
            // A long snippet opens a full-width popup whose tap runs nextStopsClick; a short one
            // runs nextStopsClick directly.
            map.setOnInfoWindowClickListener(marker -> {
                if (Utils.hasTooManyLines(marker.getSnippet())) {
                    final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
                    final View popupView = activity.getLayoutInflater().inflate(R.layout.info_window_popup, null);

                    LinearLayout layoutPopup = popupView.findViewById(R.id.popup_container);

                    TextView title = popupView.findViewById(R.id.popup_title);
                    TextView snippet = popupView.findViewById(R.id.popup_subtitle);

                    title.setText(marker.getTitle());
                    snippet.setText(marker.getSnippet());

                    layoutPopup.setOnClickListener(v -> {
                        nextStopsClick(marker);
                        dialog.dismiss();
                    });

                    dialog.setContentView(popupView);
                    dialog.setCancelable(true);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(lp);

                    dialog.show();
                } else {
                    nextStopsClick(marker);
                }
            });
            // In the non-clustered mode, the stops are loaded once, when the camera first settles
            // (the map then has the layout that the bounds need); later pans and zooms keep them.
            map.setOnCameraIdleListener(() -> {
                map.setOnCameraIdleListener(null);
                if (Utils.hasLocationPermission(context))
                    map.setMyLocationEnabled(true);
                new LoadStopsInMapAsyncTask().execute();
            });
        }

        // Set in both modes. A custom view is given only when the marker has both a title and a
        // snippet; returning null leaves the default window.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(final Marker marker) {
                if (!Utils.stringIsNullOrEmpty(marker.getTitle())) {
                    if (!Utils.stringIsNullOrEmpty(marker.getSnippet())) {

                        // The map draws an info window as a still image, so its buttons get taps
                        // through MapWrapperLayout and OnInfoWindowElemTouchListener rather than
                        // normal clicks.
                        View infoView = activity.getLayoutInflater().inflate(R.layout.info_window, null);

                        TextView title = infoView.findViewById(R.id.title);
                        TextView subtitle = infoView.findViewById(R.id.subtitle);

                        title.setText(marker.getTitle());
                        subtitle.setText(Utils.getStopLinesTextForMarker(marker.getSnippet()));

                        ConstraintLayout buttons = infoView.findViewById(R.id.container_buttons);
                        ImageButton directionBtn = infoView.findViewById(R.id.directionBtn);
                        ImageButton nextStopsBtn = infoView.findViewById(R.id.nextStopsBtn);
                        directionBtn.setOnTouchListener(new OnInfoWindowElemTouchListener(directionBtn, marker) {
                            @Override
                            protected void onClickConfirmed(View v, Marker marker) {
                                Utils.showMapDirections(activity, marker.getPosition());
                            }
                        });
                        nextStopsBtn.setOnTouchListener(new OnInfoWindowElemTouchListener(nextStopsBtn, marker) {
                            @Override
                            protected void onClickConfirmed(View v, Marker marker) {
                                // The window is hidden before the next-stops action runs.
                                marker.hideInfoWindow();
                                nextStopsClick(marker);
                            }
                        });
                        buttons.setVisibility(View.VISIBLE);

                        // The wrapper is given the marker and this view so that touches on the
                        // shown window can reach the button listeners.
                        mapWrapperLayout.setMarkerWithInfoWindow(marker, infoView);

                        return infoView;
                    }
                }

                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Only called when getInfoWindow returns null, and returning null here too keeps
                // the default info window.
                return null;
            }
        });

        // Passes the map and 40 dp in pixels, converted by Utils.dpToPx rather than this class's
        // dpToPx.
        mapWrapperLayout.init(map, Utils.dpToPx(40));

        // A network parent that flags new stops gets an immediate load, and the flag is reset so
        // the same stops are not flagged again.
        if (fromFragment != null && fromFragment.equals("NetworkFragment")) {

            if (((NetworkFragment) getParentFragment()).hasNewStops()) {
                new LoadStopsInMapAsyncTask().execute();

                ((NetworkFragment) getParentFragment()).setNewStops(false);
            }

        }
    }


    /**
     * Markers carry only the stop name, so the stop is found by name through Data; a name with no
     * match does nothing.
     */
    private void nextStopsClick(Marker marker) {
        Stop stop = Data.getInstance().getStopByName(marker.getTitle());
        if (stop == null) {
            return;
        }

        if (fromFragment != null && fromFragment.equals("NetworkFragment")) {

            // Replaces the main container with NextStopsFragment, given a one-stop list, and adds
            // the change to the back stack so back returns to the map.
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            ArrayList<Stop> stops = new ArrayList<>();
            stops.add(stop);

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(NextStopsFragment.ORIGIN_STOP_LIST, stops);
            NextStopsFragment nextStopsFrag = NextStopsFragment.getInstance("");
            nextStopsFrag.setArguments(bundle);

            fragmentManager.beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_up_fade_in,
                            R.anim.fade_out_long,
                            R.anim.fade_in,
                            R.anim.slide_down_fade_out)
                    .replace(R.id.main_fragment_container, nextStopsFrag, "NEXT_STOPS_FRAGMENT")
                    .addToBackStack(null).commit();
        } else if (fromFragment != null && fromFragment.equals("PlaceStopFragment")) {

            // For the place screen the chosen stop is handed to the parent fragment when one is
            // attached.
            if (getParentFragment() != null) {
                ((PlaceStopFragment) getParentFragment()).selectedStop(stop);
            }
        }
    }

    /**
     * Same routing as nextStopsClick, but the stop is found by the id stored in the cluster item;
     * an id missing from the shared stops map does nothing.
     */
    private void selectedClusterItemWindowAction(MyINFOClusterItem item) {
        Stop stop = SharedObjects.getInstance().getAllStopsMap().get(item.getStopId());
        if (stop == null) {
            return;
        }

        if (fromFragment != null && fromFragment.equals("NetworkFragment")) {

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            ArrayList<Stop> stops = new ArrayList<>();
            stops.add(stop);

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(NextStopsFragment.ORIGIN_STOP_LIST, stops);
            NextStopsFragment nextStopsFrag = NextStopsFragment.getInstance("");
            nextStopsFrag.setArguments(bundle);

            fragmentManager.beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_up_fade_in,
                            R.anim.fade_out_long,
                            R.anim.fade_in,
                            R.anim.slide_down_fade_out)
                    .replace(R.id.main_fragment_container, nextStopsFrag, "NEXT_STOPS_FRAGMENT")
                    .addToBackStack(null).commit();
        } else if (fromFragment != null && fromFragment.equals("PlaceStopFragment")) {

            if (getParentFragment() != null) {
                ((PlaceStopFragment) getParentFragment()).selectedStop(stop);
            }
        }
    }

}
