package pt.beware.buscore.fragments;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopTime;
import pt.beware.buscore.misc.GooglePlay;
import pt.beware.buscore.utils.LatLngInterpolator;

/**
 * Map of the next-stops screen: the stops of its arguments and the buses of the real-time (ETA)
 * times, one marker per StopTime id, moved as new positions arrive. Tapping another stop makes it
 * the parent's stop; tapping a bus selects it. The stops and buses are kept while the map is not
 * ready, and drawn once it is.
 */
public class FindBusMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    /**
     * Milliseconds a bus marker takes to glide to its new position.
     */
    private static final long BUS_ANIMATION_DURATION = 2000;

    private GoogleMap map;
    private List<Stop> stopList = new ArrayList<>();
    private Stop selectedStop;
    private Marker selectedStopMarker;
    /**
     * Latest ETA time of each bus shown, by StopTime id.
     */
    private final SparseArray<StopTime> busTimes = new SparseArray<>();
    /**
     * Markers by StopTime id; they belong to the current map only.
     */
    private final SparseArray<Marker> busMarkers = new SparseArray<>();
    /**
     * Running move of each bus, by StopTime id; at most one per bus.
     */
    private final SparseArray<ValueAnimator> busAnimators = new SparseArray<>();
    /**
     * StopTime id of the bus drawn in the selected colour, -1 for none.
     */
    private int selectedTimeId = -1;
    private final LatLngInterpolator interpolator = new LatLngInterpolator.Linear();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // As in StopMapFragment, a non-empty "stop_list" wins over the single "stop".
        if (getArguments() != null) {
            List<Stop> list = getArguments().getParcelableArrayList("stop_list");
            if (list != null && list.size() > 0) {
                stopList = list;
            } else {
                Stop stop = getArguments().getParcelable("stop");
                stopList = new ArrayList<>();
                if (stop != null) {
                    stopList.add(stop);
                }
            }
        }

        // The first stop is the one the parent shows first.
        if (selectedStop == null && stopList.size() > 0) {
            selectedStop = stopList.get(0);
        }

        getMapAsync(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Animators are ended before the map goes, so none keeps moving a marker of a map that no
        // longer exists.
        stopMarkerAnimation();
        map = null;
        selectedStopMarker = null;
        // busTimes is kept, so the buses are drawn again on the next onMapReady.
        busMarkers.clear();
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (GooglePlay.isAvailable(getActivity())) {
            this.map = googleMap;
            map.getUiSettings().setMapToolbarEnabled(false);
            map.setOnMarkerClickListener(this::markerClicked);

            for (Stop stop : stopList) {
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(stop.getLatitude(), stop.getLongitude()))
                        .title(stop.getStopName()));
                // The tag tells markers apart in markerClicked: a Stop for stops, an Integer
                // StopTime id for buses.
                marker.setTag(stop);
                if (stop.equals(selectedStop)) {
                    selectedStopMarker = marker;
                }
            }

            // Markers left from an earlier map are dropped so that placeBus adds new ones to this
            // map.
            busMarkers.clear();
            for (int i = 0; i < busTimes.size(); i++) {
                placeBus(busTimes.valueAt(i));
            }

            centerMapToSelectedMarker();
        } else {
            // Without Google Play no map is kept; stops and buses are only remembered.
            GooglePlay.displayGooglePlayInstallerDialog(getActivity());
        }
    }

    /**
     * Centres the camera on the selected stop, as StopMapFragment does, and opens its title.
     */
    public void centerMapToSelectedMarker() {
        if (map == null || selectedStop == null) {
            return;
        }

        // Three levels closer out than the map allows. For example, a maximum of 21 gives zoom 18.
        float preferred = map.getMaxZoomLevel() - 3;
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(selectedStop.getLatitude(), selectedStop.getLongitude()))
                .zoom(preferred)
                .tilt(30)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        if (selectedStopMarker != null) {
            selectedStopMarker.showInfoWindow();
        }
    }

    /**
     * Draws the bus of the StopTime timeId in the selected colour and every other bus in the
     * default one; -1 puts them all back to the default.
     */
    public void changeDefaultColor(int timeId) {
        // Stored even without a map, so buses drawn later get the right colour.
        selectedTimeId = timeId;
        if (map == null) {
            return;
        }

        for (int i = 0; i < busMarkers.size(); i++) {
            // Only markers on the map are recoloured; buses with no position have none.
            busMarkers.valueAt(i).setIcon(busIcon(busMarkers.keyAt(i)));
        }
    }

    /**
     * Adds or moves the bus of each ETA time, and takes away the buses of the times that are no
     * longer given.
     */
    public void updateBusPosition(List<StopTime> etaTimes, List<StopTime> toRemove) {
        // Removals run before additions, so a time given in both lists ends up shown.
        for (StopTime stopTime : toRemove) {
            busTimes.remove(stopTime.getId());
            removeBusMarker(stopTime.getId());
        }

        for (StopTime stopTime : etaTimes) {
            busTimes.put(stopTime.getId(), stopTime);
            // Without a map the time is only kept; onMapReady draws it.
            if (map != null) {
                placeBus(stopTime);
            }
        }
    }

    /**
     * Ends the running bus moves; each bus is left at its latest position.
     */
    public void stopMarkerAnimation() {
        for (int i = 0; i < busAnimators.size(); i++) {
            // end(), unlike cancel(), runs the update listener at fraction 1, so each marker lands
            // on its target.
            busAnimators.valueAt(i).end();
        }
        busAnimators.clear();
    }

    private boolean markerClicked(Marker marker) {
        Object tag = marker.getTag();
        // This fragment must be a child of NextStopsFragment; the cast fails otherwise.
        NextStopsFragment parent = (NextStopsFragment) getParentFragment();

        if (tag instanceof Stop) {
            Stop stop = (Stop) tag;
            // Stops are compared by id; tapping the stop already selected does nothing.
            if (selectedStop == null || stop.getId() != selectedStop.getId()) {
                selectedStop = stop;
                selectedStopMarker = marker;
                // The parent's first poll for the new stop removes no buses, so the buses of the
                // previous stop are taken away here.
                clearBuses();
                parent.changeStop(stop);
            }
        } else if (tag instanceof Integer) {
            int timeId = (Integer) tag;
            changeDefaultColor(timeId);
            parent.highlightList(timeId);
        }

        // The map still opens the marker's title and moves to it.
        return false;
    }

    private void placeBus(StopTime stopTime) {
        int timeId = stopTime.getId();

        // A time with no vehicle position gets no marker.
        if (stopTime.getVehicleLatitude() == 0 || stopTime.getVehicleLongitude() == 0) {
            removeBusMarker(timeId);
            return;
        }

        LatLng position = new LatLng(stopTime.getVehicleLatitude(), stopTime.getVehicleLongitude());
        Marker marker = busMarkers.get(timeId);

        if (marker == null) {
            // Only reached with a map set: onMapReady sets it first and updateBusPosition checks
            // it.
            marker = map.addMarker(new MarkerOptions()
                    .position(position)
                    .title(stopTime.getVehicleCode())
                    .snippet(stopTime.getVehicleName())
                    .icon(busIcon(timeId)));
            marker.setTag(timeId);
            busMarkers.put(timeId, marker);
        } else if (!marker.getPosition().equals(position)) {
            moveBus(timeId, marker, position);
        }
    }

    private void moveBus(int timeId, final Marker marker, final LatLng to) {
        ValueAnimator running = busAnimators.get(timeId);
        if (running != null) {
            // A move still running stops where it is, and the new one starts from that point.
            running.cancel();
        }

        // Taken after the cancel, so the new move starts from where the marker now is.
        final LatLng from = marker.getPosition();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(BUS_ANIMATION_DURATION);
        animator.addUpdateListener(animation ->
                marker.setPosition(interpolator.interpolate(animation.getAnimatedFraction(), from, to)));
        busAnimators.put(timeId, animator);
        animator.start();
    }

    private void removeBusMarker(int timeId) {
        ValueAnimator running = busAnimators.get(timeId);
        if (running != null) {
            // Cancelled rather than ended, since the marker is removed anyway.
            running.cancel();
            busAnimators.remove(timeId);
        }

        Marker marker = busMarkers.get(timeId);
        if (marker != null) {
            marker.remove();
            busMarkers.remove(timeId);
        }
    }

    private void clearBuses() {
        // Always removing index 0 empties the array without skipping entries as the indices shift.
        while (busTimes.size() > 0) {
            int timeId = busTimes.keyAt(0);
            busTimes.removeAt(0);
            removeBusMarker(timeId);
        }
        // The selected bus belonged to the previous stop.
        selectedTimeId = -1;
    }

    private BitmapDescriptor busIcon(int timeId) {
        // Green for the selected bus, azure for the rest.
        return BitmapDescriptorFactory.defaultMarker(timeId == selectedTimeId
                ? BitmapDescriptorFactory.HUE_GREEN
                : BitmapDescriptorFactory.HUE_AZURE);
    }
}
