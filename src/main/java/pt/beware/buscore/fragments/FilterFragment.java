/*
 * Runs a filter screen with one checkbox that chooses between direct trips and trips with
 * connections. When the user leaves through the action bar back button, `applyFilters` compares
 * the checkbox with the activity's current direct-trip flag. If they match, it only pops the back
 * stack. If they differ, it fills any missing origin and destination zones from the selected line,
 * then queries outbound trips and after them the trips in the opposite direction. It stores the
 * results and the new flag on the activity, then pops. Queries still pending are disposed when the
 * view is destroyed.
 */
package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Calendar;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

public class FilterFragment extends Fragment {

    private static final String TAG = "FilterFragment";

    /**
     * Set in onCreateView; onResume, the back listener and every query callback read it without a
     * null check.
     */
    private MainActivity activity;
    private View fragmentView;
    @BindView (R.id.direct_cb) CheckBox directCheckbox;
    /**
     * The trip queries, disposed when the view is destroyed so that no answer reaches a screen
     * that is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private static FilterFragment fragment;

    public static FilterFragment newInstance() {
        fragment = new FilterFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_filter, container, false);

        // Binding must run before setup, which reads directCheckbox.
        ButterKnife.bind(this, fragmentView);

        activity = (MainActivity) getActivity();
        // With no host activity no view is returned and setup never runs.
        if (activity == null) return null;

        setup();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing backClick makes leaving through the action bar apply the filters instead of just
        // closing the screen.
        activity.showActionBarWithTitle(getString(R.string.title_filters), -1, R.color.white,false, backClick);
    }

    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            applyFilters();
        }
    };

    private void setup() {
        // Starting from the activity's flag means applyFilters sees a change only if the user
        // toggled the box.
        directCheckbox.setChecked(activity.isDirectTrip());
    }

    public void applyFilters() {
        Log.d(TAG, "applyFilters");
        // Example: the flag is true and the box is unchecked, so the values differ and a new
        // search runs with connections allowed.
        if (activity.isDirectTrip() != directCheckbox.isChecked()) {
            Log.d(TAG, "There are changes, getting schedules");
            getSchedules();
        } else {
            Log.d(TAG, "There are no changes so applyFilters only goBack()");
            goBack();
        }
    }

    private void getSchedules() {
        activity.showProcessingDialog(activity.getResources().getString(R.string.main_search_waiting));
        if (!Utils.isInternetAvailable()) {
            activity.showAlertToast(getResources().getString(R.string.main_search_no_internet), Toast.LENGTH_SHORT);
            activity.dismissProcessingDialog();
        } else {
            // Without explicit zones, take them from the first and last stop of the selected line
            Line selectedLine = activity.getLine();
            OperatorZone originZone = activity.getOriginZone();
            OperatorZone destinationZone = activity.getDestinationZone();
            if (selectedLine != null) {
                // The stops follow the line's current direction, so the last stop gives the
                // destination zone and the first stop gives the origin zone.
                List<Stop> stops = selectedLine.getStops(selectedLine.isReturn());
                if (destinationZone == null) {
                    destinationZone = SharedObjects.getInstance().getAllZonesMap().get(stops.get(stops.size() - 1).getZoneId());
                    // Written back to the activity so later searches reuse the derived zone.
                    activity.setDestinationZone(destinationZone);
                }
                if (originZone == null) {
                    originZone = SharedObjects.getInstance().getAllZonesMap().get(stops.get(0).getZoneId());
                    activity.setOriginZone(originZone);
                }
            }

            Stop originStop = activity.getOriginStop();
            Stop destinationStop = activity.getDestinationStop();

            final String lineCode = (selectedLine != null) ? selectedLine.getCompanyId() : null;
            // -1 stands for "no zone" in the trip query, and the same applies to the stop IDs
            // below.
            final int originZoneId = (originZone == null) ? -1 : originZone.getId();
            final int destinationZoneId = (destinationZone == null) ? -1 : destinationZone.getId();
            // Stop IDs are sent only when the active profile supports search by stop.
            final int originStopId = Config.getProfile().hasSearchByStop() && originStop != null ? originStop.getId() : -1;
            final int destinationStopId = Config.getProfile().hasSearchByStop() && destinationStop != null ? destinationStop.getId() : -1;

            final Calendar departureDate = activity.getDepartureDate();
            // With no return date, the opposite-direction query uses the departure date.
            final Calendar returnDate = activity.getReturnDate() == null ? activity.getDepartureDate() : activity.getReturnDate();
            final boolean isConnection = !directCheckbox.isChecked();

            // Fetch the outbound trips, then the trips in the opposite direction
            disposables.add(activity.getBusServices().getTrips(originZoneId, destinationZoneId, isConnection, lineCode, departureDate, originStopId, destinationStopId)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(departureTrips -> {
                        // The second query starts only after the first emits, swapping origin and
                        // destination zones and stops.
                        disposables.add(activity.getBusServices().getTrips(destinationZoneId, originZoneId, isConnection, lineCode, returnDate, destinationStopId, originStopId)
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribe(returnTrips -> {
                                    // The activity state changes only after both queries succeed,
                                    // so a failure keeps the previous trips and flag.
                                    activity.setDirectTrip(!isConnection);
                                    activity.setDepartureTrips(departureTrips);
                                    activity.setReturnTrips(returnTrips);
                                    activity.dismissProcessingDialog();
                                    goBack();
                                }, throwable -> {
                                    Log.e("GetTrips", Log.getStackTraceString(throwable));
                                    activity.showErrorToast(getResources().getString(R.string.main_search_error));
                                }));
                    }, throwable -> {
                        Log.e("GetTrips", Log.getStackTraceString(throwable));
                        activity.showErrorToast(getResources().getString(R.string.main_search_error));

                    }));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes pending queries but leaves the container usable if the view is created
        // again.
        disposables.clear();
    }

    private void goBack() {
        activity.getSupportFragmentManager().popBackStack();
    }

}
