/*
 * Map tab of the line screen, a child fragment of LineFragment. It builds a MapView in code and
 * waits for the GoogleMap asynchronously. On the first camera change it places a numbered marker
 * for each geolocated stop of the parent's current direction and fits the camera around them. Each
 * marker's info window shows the stop name, optionally its zone, a directions button and a
 * next-stops button. The next-stops button goes back into the parent's schedule or next-stops flow
 * unless the stop is the last one. The static weak reference lets LineFragment call loadPoints
 * when the direction changes, and the MapView lifecycle is forwarded in onResume, onPause and
 * onDestroy.
 */
package pt.beware.buscore.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopLine;
import pt.beware.buscore.misc.GooglePlay;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.MapWrapperLayout;
import pt.beware.buscore.utils.OnInfoWindowElemTouchListener;
import pt.beware.buscore.utils.Utils;

public class LineMap extends Fragment implements OnMapReadyCallback {

    /**
     * Set in onCreateView and cleared in onDestroy; LineFragment checks it before calling
     * loadPoints.
     */
    public static WeakReference<LineMap> instance = null;

    private View fragmentView;
    private MainActivity activity;
    private MapWrapperLayout mapWrapperLayout;
    private LineFragment parentFragment;
    private GoogleMap map;
    private MapView mapView;

    /**
     * Options of the markers placed by the last loadPoints; replaced by a new list on each load.
     */
    private List<MarkerOptions> markers;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Reuses the view this fragment built earlier (the tab is detached and attached again);
        // the MapView and its async map request are not created again, and this fragment is again
        // the one LineFragment reaches.
        if (fragmentView != null) { //if a view already exists restore its reference
            instance = new WeakReference<>(this);
            return fragmentView;
        }

        // Inflated with no parent; onDestroyView detaches it again so the cached view can be
        // re-added.
        fragmentView = inflater.inflate(R.layout.fragment_line_map, null);
        // A null view is returned when the host is not a MainActivity.
        if ((activity = (MainActivity) getActivity()) == null)
            return null;

        RelativeLayout mapContainer = fragmentView.findViewById(R.id.map_container);
        createAndAttachMapView(mapContainer, savedInstanceState);

        // Without a parent LineFragment, markers stay unset and no LineFragment reaches this map,
        // so loadPoints and the marker clicks cannot run.
        if ((parentFragment = (LineFragment) getParentFragment()) == null)
            return fragmentView;

        markers = new ArrayList<>();

        // Published only once the parent is known, since loadPoints reads stops from
        // parentFragment.
        instance = new WeakReference<>(this);

        // The wrapper layout is later set up in onMapReady to route touches to the info window
        // buttons.
        mapWrapperLayout = fragmentView.findViewById(R.id.map_wrapper_layout);
        return fragmentView;
    }

    private void createAndAttachMapView(final ViewGroup viewGroup, final Bundle savedInstanceState) {
        Utils.print("Getting mapView");
        // The MapView has to get onCreate with the saved state before getMapAsync; it is added at
        // index 0 so the container's other children are drawn above the map.
        mapView = new MapView(getActivity(), new GoogleMapOptions());
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        viewGroup.addView(mapView, 0);

        try {
            // A failure to initialise the Maps library is only logged, and the view is returned
            // anyway.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Log.e("", e.getMessage() + "", e);
        }
    }

    public void loadPoints() {
        // Called from the first camera change and from a parent direction change; the latter also
        // comes when no map was given (no Google Play services).
        if (map == null)
            return;
        map.clear();
        // markerPosition counts every stop, skipped ones included, so labels match list positions:
        // for stops A (at 0,0), B and C, B is labelled 2, C gets the destination pin as position
        // 3, and no origin pin is drawn.
        int markerPosition = 1;

        final List<Stop> lineStops = parentFragment.getLineStops();
        markers = new ArrayList<>();
        LatLngBounds.Builder builder;
        if (lineStops != null) {
            builder = new LatLngBounds.Builder();
            for (final Stop p : lineStops) {
                if (p.getLatitude() == 0 && p.getLongitude() == 0) { //ignore points where geolocation doesn't exists
                    markerPosition++;
                    continue;
                }

                int resource;
                if (markerPosition == 1)
                    resource = R.drawable.map_pin_origin;
                else if (markerPosition == lineStops.size())
                    resource = R.drawable.map_pin_destination;
                else
                    resource = R.drawable.item_circle;

                // Draws the position number onto the chosen pin drawable.
                final Bitmap image = Utils.drawBitmapMarker(activity, resource, markerPosition);
                if (map != null) {
                    // The snippet holds the stop id as text; getInfoWindow parses it back to look
                    // the stop up.
                    final MarkerOptions marker = new MarkerOptions()
                            .position(new LatLng(p.getLatitude(), p.getLongitude()))
                            .title(markerPosition + " - " + p.getStopName())
                            .icon(BitmapDescriptorFactory.fromBitmap(image))
                            .snippet(String.valueOf(p.getId()));

                    markers.add(marker);

                    map.addMarker(marker);
                    // Each placed marker widens the bounds that the camera is fitted to.
                    builder.include(marker.getPosition());
                }
                markerPosition++;
            }

            // Returns before building the bounds, since LatLngBounds.Builder.build fails when no
            // point was included, which happens when no stop has coordinates.
            if (markers.size() <= 0)
                return;

            // Fits all markers on screen with 80 dp of padding, converted by dpToPx.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), dpToPx(80)));
        }
        else
            Utils.print("No circulation. (null)");
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        instance = null;
    }

    @Override
    public void onDestroyView() {
        // A View can have only one parent, so the cached view is removed from its old container so
        // the next onCreateView can return it.
        if (fragmentView != null && fragmentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Uses the screen's physical horizontal dpi over the 160 dpi baseline, not the logical
     * density; at 320 xdpi, 80 dp gives 160 px.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without Play services the map field stays null, so loadPoints does nothing; the warning
        // flag lives on the parent, so the installer dialog appears at most once for the line
        // screen.
        if (!GooglePlay.isAvailable(getActivity())) {
            if (!parentFragment.hasShownWarning()) {
                GooglePlay.displayGooglePlayInstallerDialog(getActivity());
                parentFragment.setShownWarning(true);
            }
            return;
        }

        Utils.print("Getting map");
        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        // The listener removes itself after the first camera change, so markers load once when the
        // map first settles; otherwise the camera animation in loadPoints would fire the listener
        // and reload the markers again and again.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                loadPoints();
                map.setOnCameraChangeListener(null);
            }
        });

        // getInfoWindow builds the whole window each time a marker's info window opens; because it
        // returns a view, getInfoContents is not used.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Resolves the stop from the id stored in the marker snippet, then its operator
                // zone.
                final Stop stop = Data.getInstance().getStop(Integer.parseInt(marker.getSnippet()));
                OperatorZone zone = Data.getInstance().getOperatorZoneByID(stop.getZoneId());
                View view = activity.getLayoutInflater().inflate(R.layout.info_window, null);
                TextView tvTitle = view.findViewById(R.id.title);
                TextView tvSubTitle = view.findViewById(R.id.subtitle);
                tvTitle.setText(marker.getTitle());
                // The subtitle shows only when the profile enables it and the zone is found.
                if (Config.getProfile().showOperatorZoneInMap() && zone != null)
                    tvSubTitle.setText(zone.getName());
                else
                    tvSubTitle.setVisibility(View.GONE);

                ConstraintLayout constraintButtons = view.findViewById(R.id.container_buttons);
                ImageButton btnDirection = view.findViewById(R.id.directionBtn);
                ImageButton btnNextStops = view.findViewById(R.id.nextStopsBtn);

                // Info windows are drawn as static images, so button taps reach these listeners
                // through mapWrapperLayout, which is given the marker and view at the end of this
                // method.
                btnDirection.setOnTouchListener(new OnInfoWindowElemTouchListener(btnDirection, marker) {
                    @Override
                    protected void onClickConfirmed(View v, Marker marker) {
                        Utils.showMapDirections(activity, marker.getPosition());
                    }
                });

                btnNextStops.setOnTouchListener(new OnInfoWindowElemTouchListener(btnNextStops, marker) {
                    @Override
                    protected void onClickConfirmed(View v, Marker marker) {
                        // The window is hidden before handing the stop to nextStopsClick.
                        marker.hideInfoWindow();
                        nextStopsClick(stop);
                    }
                });

                constraintButtons.setVisibility(View.VISIBLE);

                mapWrapperLayout.setMarkerWithInfoWindow(marker, view);

                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // Runs last, after map is assigned, giving the wrapper the map it routes info window
        // touches for.
        mapWrapperLayout.init(map, Utils.dpToPx(40));
    }

    /**
     * Finds the stop's StopLine for the parent's line and current direction; without one the click
     * does nothing.
     */
    private void nextStopsClick(Stop stopOrigin) {
        final List<Stop> stops = parentFragment.getLineStops();

        final Line currentLine = parentFragment.getLine();
        StopLine stopLine = null;
        for (StopLine stopLineWalker : stopOrigin.getStopLineCollection()) {
            if (stopLineWalker.getLine().getId() == currentLine.getId() && stopLineWalker.isReturn() == parentFragment.isReturn()) {
                stopLine = stopLineWalker;
                break;
            }
        }

        if (stopLine == null)
            return;

        // orderPath is 1-based in both directions, so the last stop has orderPath equal to the
        // list size.
        final boolean isLastStop = stopLine.getOrderPath() == stops.size();
        // The last stop has no following stops, so only a toast is shown.
        if (isLastStop) {
            activity.showAlertToast(getString(R.string.line_spine_last_stop));
        } else {
            // In the search flow the zones run from the tapped stop to the direction's last stop
            // before the schedule dialog is shown; otherwise the next-stops screen opens for the
            // tapped stop.
            if (parentFragment.isFromSearch()) {
                parentFragment.setOriginZone(stopOrigin);
                parentFragment.setDestinationZone(stops.get(stops.size() - 1));
                parentFragment.startGetSchedulesTask();
            }
            else {
                parentFragment.goToNextStopsFragment(stopOrigin);
            }
        }
    }
}
