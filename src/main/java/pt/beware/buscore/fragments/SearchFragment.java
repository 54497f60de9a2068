/*
 * Keeps no search state of its own. Every choice is written to MainActivity, and refresh redraws
 * the form from it after each change and on every onResume. Each action replaces the main
 * container with another fragment and adds the change to the back stack, so returning lands here
 * and refreshes again. A search makes two getTrips calls in turn, the return one only after the
 * departure one succeeds, and stores both results before opening the results screen.
 */
package pt.beware.buscore.fragments;

import android.app.DatePickerDialog;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

/**
 * Schedule search form. The line, origin and destination are chosen in SearchListFragment or on the
 * map and kept by MainActivity, so the form shows them again each time it comes back into view.
 * Search fetches the trips both ways and opens SearchResultsFragment; next stops opens the next buses
 * at the origin.
 */
public class SearchFragment extends Fragment {

    private static final String TAG = "SearchFragment";
    /**
     * Argument key holding the stop id, read as a String in onCreate.
     */
    private static final String STOP_ID = "stopId";
    /**
     * Pattern passed to Utils.dateToString for both the departure and the return labels.
     */
    private static final String DATE_PATTERN = "EEE dd MMM, yyyy";
    // Stops within this many metres of the last known location count as near
    private static final int DISTANCE = 2000;

    @BindView(R.id.return_tv) TextView textReturnDate;
    @BindView(R.id.erase_return) ImageView textEraseReturn;
    @BindView(R.id.container_departure_date) RelativeLayout containerDepartureDate;
    @BindView(R.id.container_return_date) RelativeLayout containerReturnDate;
    @BindView(R.id.erase_line) ImageView textEraseLine;
    @BindView(R.id.erase_origin) ImageView textEraseOrigin;
    @BindView(R.id.erase_destination) ImageView textEraseDestination;
    @BindView(R.id.line_tv) TextView lineTextView;
    @BindView(R.id.origin_tv) TextView originTextView;
    @BindView(R.id.destination_tv) TextView destinationTextView;
    @BindView(R.id.near_origin_bt) ImageView nearOriginImage;
    @BindView(R.id.near_destination_bt) ImageView nearDestinationImage;
    @BindView(R.id.direct_cb) CheckBox directCheckbox;
    @BindView(R.id.search_bt) Button searchSchedulesButton;
    @BindView(R.id.next_stops_bt) Button nextStopsButton;
    @BindView(R.id.listview_search_results) ListView resultListView;
    @BindView(R.id.img_origin) ImageView imgOrigin;
    @BindView(R.id.img_destination) ImageView imgDestination;
    @BindView(R.id.search_container) LinearLayout searchContainer;

    /**
     * Set once in onCreate and used by every handler. The cast there throws if the host activity
     * is not a MainActivity.
     */
    private MainActivity activity;
    private TextView textDepartureDate;

    /**
     * A new form each time, so that callers may set its arguments.
     */
    public static SearchFragment getInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();

        // Opened from the next buses of a stop, the form starts with that stop as origin.
        if (activity != null && getArguments() != null && getArguments().getString(STOP_ID) != null) {
            // Writes the origin into MainActivity before the view exists, so the first refresh
            // already shows it.
            activity.setOrigin(activity.getStopFromId(getArguments().getString(STOP_ID)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_search, container, false);
        // Must run before the listeners are set, because the @BindView fields stay null until
        // bound.
        ButterKnife.bind(this, fragmentView);
        textDepartureDate = fragmentView.findViewById(R.id.departure_tv);

        // Each text opens the list with its own source constant, which tells the list which choice
        // to fill.
        lineTextView.setOnClickListener(v -> openList(SearchListFragment.fromLine));
        originTextView.setOnClickListener(v -> openList(SearchListFragment.fromOrigin));
        destinationTextView.setOnClickListener(v -> openList(SearchListFragment.fromDestination));
        // Each erase icon clears the value in MainActivity, then calls refresh so the text and
        // icon update.
        textEraseLine.setOnClickListener(v -> {
            activity.clearLine();
            refresh();
        });
        textEraseOrigin.setOnClickListener(v -> {
            activity.clearOrigin();
            refresh();
        });
        textEraseDestination.setOnClickListener(v -> {
            activity.clearDestination();
            refresh();
        });
        nearOriginImage.setOnClickListener(v -> nearAction(true));
        nearDestinationImage.setOnClickListener(v -> nearAction(false));
        containerDepartureDate.setOnClickListener(v -> pickDate(activity.getDepartureDate(), true));
        // With no return date set, the picker opens on the departure date.
        containerReturnDate.setOnClickListener(v -> pickDate(activity.getReturnDate() != null ? activity.getReturnDate() : activity.getDepartureDate(), false));
        textEraseReturn.setOnClickListener(v -> {
            activity.setReturnDate(null);
            refresh();
        });
        directCheckbox.setOnCheckedChangeListener((button, isChecked) -> activity.setDirectTrip(isChecked));
        searchSchedulesButton.setOnClickListener(v -> searchAction());
        nextStopsButton.setOnClickListener(v -> nextStopsAction());
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here shows values chosen in the list or map screens once the user comes back.
        activity.showActionBarWithTitle(getString(R.string.title_search), -1, R.color.white, false);
        refresh();
    }

    /**
     * Shows the choices held by MainActivity; a value's erase icon shows only while it is set.
     */
    private void refresh() {
        showValue(lineTextView, textEraseLine, activity.getLineText());
        showValue(originTextView, textEraseOrigin, activity.getOriginText());
        showValue(destinationTextView, textEraseDestination, activity.getDestinationText());
        // Search by line is allowed only when the profile permits it; otherwise the line text
        // cannot be clicked.
        lineTextView.setEnabled(Config.getProfile().hasSearchByLine());
        // Assumes MainActivity always has a departure date; only the return date may be null.
        textDepartureDate.setText(Utils.dateToString(activity.getDepartureDate().getTime(), DATE_PATTERN));
        showValue(textReturnDate, textEraseReturn, activity.getReturnDate() == null ? null : Utils.dateToString(activity.getReturnDate().getTime(), DATE_PATTERN));
        directCheckbox.setChecked(activity.isDirectTrip());

        boolean hasOrigin = activity.getOriginText() != null;
        // A search needs a line, or both ends of the trip
        searchSchedulesButton.setEnabled(activity.getLine() != null || (hasOrigin && activity.getDestinationText() != null));
        // The next-stops screen needs only an origin.
        nextStopsButton.setEnabled(hasOrigin);
    }

    private static void showValue(TextView textView, ImageView eraseIcon, String value) {
        // A null value leaves the text empty and hides its erase icon.
        textView.setText(value);
        eraseIcon.setVisibility(value == null ? View.GONE : View.VISIBLE);
    }

    private void openList(String comingFrom) {
        open(SearchListFragment.newInstance(comingFrom), "SEARCH_LIST_FRAGMENT", true);
    }

    private void open(Fragment fragment, String tag, boolean sideways) {
        // Sideways choices use horizontal slides, and the other screens use vertical slide and
        // fade animations. addToBackStack makes back return to this form.
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(sideways ? R.anim.right_enter : R.anim.slide_up_fade_in, sideways ? R.anim.left_out : R.anim.fade_out_long,
                        sideways ? R.anim.left_enter : R.anim.fade_in, sideways ? R.anim.right_out : R.anim.slide_down_fade_out)
                .replace(R.id.main_fragment_container, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The departure keeps its time of day; the return is a day.
     */
    private void pickDate(Calendar current, boolean isDeparture) {
        new DatePickerDialog(activity, (picker, year, month, day) -> {
            // The clone leaves the activity's Calendar untouched until the setter runs. Only year,
            // month and day are replaced, so the time of day is kept; the month is zero-based in
            // both DatePickerDialog and Calendar.
            Calendar date = (Calendar) current.clone();
            date.set(year, month, day);
            if (isDeparture) activity.setDepartureDate(date);
            else activity.setReturnDate(date);
            refresh();
        }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Shows on the map the stops near the last known location (of the chosen line, if any), or all
     * of them while no location is known, to pick the origin or the destination.
     */
    private void nearAction(boolean isOrigin) {
        Location location = SPManager.getCurrentLocation();
        Line line = activity.getLine();
        List<Stop> stops;
        // With a known location, stops are filtered to within DISTANCE metres. Without one, no
        // filtering by distance happens at all.
        if (location != null) {
            stops = line != null ? SharedObjects.getInstance().getNearestStopsFromLineByDistance(DISTANCE, location, line.getId())
                    : SharedObjects.getInstance().getNearestStopsByDistance(DISTANCE, location);
        } else {
            // Uses the stops of the line in its chosen direction.
            stops = line != null ? line.getStops(line.isReturn()) : SharedObjects.getInstance().getAllStops();
        }

        // When nothing qualifies, a toast is shown and no map opens.
        if (stops.isEmpty()) {
            activity.showInfoToast(getString(R.string.no_stops_nearby), Toast.LENGTH_SHORT);
            return;
        }
        // The map reads its stops from MainActivity; isOrigin tells it which end of the trip a tap
        // sets.
        activity.setStopsToShowInMap(stops);
        open(MapFragment.newInstance(isOrigin, MapFragment.fromSearchFragment), "MAP_FRAGMENT", false);
    }

    private void nextStopsAction() {
        // Without arguments the next buses screen reads the origin, line and destination from
        // MainActivity.
        open(new NextStopsFragment(), "NEXT_STOPS_FRAGMENT", false);
    }

    private void searchAction() {
        // Without internet it returns before the processing dialog appears, so there is nothing to
        // dismiss.
        if (!Utils.isInternetAvailable()) {
            activity.showAlertToast(getString(R.string.main_search_no_internet), Toast.LENGTH_SHORT);
            return;
        }
        activity.showProcessingDialog(getString(R.string.main_search_waiting));

        // Without explicit zones, take them from the first and last stop of the selected line
        Line line = activity.getLine();
        OperatorZone originZone = activity.getOriginZone();
        OperatorZone destinationZone = activity.getDestinationZone();
        if (line != null) {
            List<Stop> stops = line.getStops(line.isReturn());
            // Assumes the line has at least one stop in its direction. A zone id missing from the
            // map gives null, which becomes -1 below.
            if (originZone == null) originZone = SharedObjects.getInstance().getAllZonesMap().get(stops.get(0).getZoneId());
            if (destinationZone == null) destinationZone = SharedObjects.getInstance().getAllZonesMap().get(stops.get(stops.size() - 1).getZoneId());
        }
        Stop originStop = activity.getOriginStop();
        Stop destinationStop = activity.getDestinationStop();

        final String lineCode = line != null ? line.getCompanyId() : null;
        // -1 stands for no zone, and the stop ids below use -1 the same way.
        final int originZoneId = originZone == null ? -1 : originZone.getId();
        final int destinationZoneId = destinationZone == null ? -1 : destinationZone.getId();
        // Stop ids are sent only when the profile allows search by stop; otherwise both are -1
        // even if stops are chosen.
        final int originStopId = Config.getProfile().hasSearchByStop() && originStop != null ? originStop.getId() : -1;
        final int destinationStopId = Config.getProfile().hasSearchByStop() && destinationStop != null ? destinationStop.getId() : -1;
        // An unchecked "direct" box means trips with connections are allowed.
        final boolean isConnection = !directCheckbox.isChecked();
        // With no return date, the return leg is searched on the departure date.
        final Calendar returnDate = activity.getReturnDate() == null ? activity.getDepartureDate() : activity.getReturnDate();

        // Results arrive on the main thread. The second call swaps the origin and destination
        // zones and stops. If the first call fails, searchError runs and the return call is never
        // made.
        activity.getBusServices().getTrips(originZoneId, destinationZoneId, isConnection, lineCode, activity.getDepartureDate(), originStopId, destinationStopId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(departureTrips -> activity.getBusServices().getTrips(destinationZoneId, originZoneId, isConnection, lineCode, returnDate, destinationStopId, originStopId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(returnTrips -> {
                            // Both lists are stored only when both calls succeed, and only then is
                            // the results screen opened.
                            activity.setDepartureTrips(departureTrips);
                            activity.setReturnTrips(returnTrips);
                            activity.dismissProcessingDialog();
                            open(SearchResultsFragment.getInstance(), "SEARCH_RESULTS_FRAGMENT", true);
                        }, this::searchError), this::searchError);
    }

    /**
     * Shared by both calls. It logs the error, closes the dialog and shows a toast, leaving the
     * form's choices as they were.
     */
    private void searchError(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
        activity.dismissProcessingDialog();
        activity.showErrorToast(getString(R.string.main_search_error));
    }
}
