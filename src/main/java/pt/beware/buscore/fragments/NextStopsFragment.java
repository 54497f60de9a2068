/*
 * Shows the next buses at an origin stop by polling a bus service every twenty seconds and
 * grouping each answer into one list row per line, direction and destination stop. onCreate takes
 * the stop, stop list, line code and destination from the fragment arguments or from the hosting
 * MainActivity. onCreateView builds the header, the list with its adapter and a child map
 * fragment. onResume and changeStop post updateStopTimesRunnable, and its answer goes to
 * nextStopTimesSuccess or nextStopTimesError, each of which posts it again after DELAY. onPause
 * removes pending posts, drops the handler and disposes the request in flight, so polling stops
 * once the fragment pauses. In find-bus profiles, ETA entries also move vehicle markers on the
 * map, and tapping a row highlights its bus.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.SupportMapFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.NextStop;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopPoint;
import pt.beware.buscore.domain.StopTime;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.services.BusServices;
import pt.beware.buscore.utils.Utils;

public class NextStopsFragment extends Fragment {

    /**
     * Argument keys read in onCreate; a LINE_CODE naming a line known to Data also turns on
     * direction filtering, with IS_GOING read as the direction (default true).
     */
    public static String LINE_CODE = "line_code";
    public static String IS_GOING = "is_going";
    public static String ORIGIN_STOP_LIST = "origin_stop_list";
    /**
     * Key under which getInstance stores the caller tag; onCreateView picks the action bar button
     * from whether arguments exist at all, not from this value.
     */
    private static final String COMING_FROM = "COMING_FROM";
    /**
     * Milliseconds between polls passed to Handler.postDelayed, so 20000 is twenty seconds.
     */
    private static int DELAY = 20000;
    /**
     * Shared fragment handed out by getInstance; onDestroy clears it so the next call builds a new
     * one.
     */
    private static NextStopsFragment instance;
    /**
     * Set to "search" when the fragment has no arguments, which hides the search icon in the
     * action bar.
     */
    private static String comingFrom = "";
    private Stop stop;
    private List<Stop> originStopList;
    private String lineCode;
    /**
     * -1 when there is no destination; otherwise the id of a stop or of a zone, with
     * destinationIsOperatorZone telling which.
     */
    private int destinationStopId;
    /**
     * Time id of the first StopPoint of the tapped row, or -1 when no row is selected; the same
     * value goes to the map through colorBus.
     */
    private int highlightedStopTimeId;
    private List<NextStop> nextStops;
    private boolean destinationIsOperatorZone;
    private Handler repetitionHandler;
    private Disposable disposable;
    private BusServices busServices;
    private MainActivity activity;
    private ListView list;
    private TextView error_tv;
    private LinearLayout containerStop;
    private TextView stopTextView;
    private StopsTimesAdapter adapter;
    private SupportMapFragment mapFragment;
    /**
     * ETA entries of the previous answer, used to find vehicles that have left the answer; null
     * before the first ETA answer and after a stop change.
     */
    private List<StopTime> currentStopTimeIsEtaList;
    private SparseArray<StopTime> currentStopTimeMap;
    private View fragmentView;
    /**
     * True until the first answer for the current stop is handled; it decides whether an empty
     * answer moves on to the next stop of the list and whether an error hides the list.
     */
    private boolean isFirstSearch;
    /**
     * Position of the current stop in originStopList; only empty first answers move it forward.
     */
    private int stopIndex;
    private boolean loadedBefore = false;
    private boolean keep_rotation = true;

    /**
     * Direction sent to the line-only query, where it counts only while filterOrientacion is true.
     */
    boolean isGoing;

    boolean filterOrientacion = false;

    /**
     * Returns the shared fragment, creating it when there is none. A null tag returns it as is.
     * With a tag, a fragment without arguments gets a bundle holding the tag, while one that
     * already has arguments is replaced by a new fragment that carries only the tag, so older
     * arguments such as a line code are dropped.
     */
    public static NextStopsFragment getInstance(String comingFrom) {

        if (instance == null) {

            instance = new NextStopsFragment();

        }

        if (comingFrom != null) {

            Bundle bundle = new Bundle();
            bundle.putString(COMING_FROM, comingFrom);

            if (instance.getArguments() == null) {

                instance.setArguments(bundle);

            } else {

                instance = new NextStopsFragment();
                bundle.putString(COMING_FROM, comingFrom);
                instance.setArguments(bundle);

            }

        }

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (MainActivity) getActivity();
        loadedBefore = false;

        if (activity != null) {

            try {


                // Every field is reset first because getInstance can hand back a fragment whose
                // fields were set by an earlier creation.
                stopIndex = 0;
                stop = null;
                originStopList = null;
                lineCode = null;

                filterOrientacion = false;
                isGoing = true;


                if (getArguments() != null) {

                    // With arguments, the list and line code come from them; the activity's origin
                    // stop is kept as the stop, but a non-empty list replaces it below.
                    originStopList = getArguments().getParcelableArrayList(ORIGIN_STOP_LIST);
                    lineCode = getArguments().getString(LINE_CODE, null);

                    if (activity.getOriginStop() != null) {

                        stop = activity.getOriginStop();

                    }

                    // A line code that Data does not know is still used for the query, but without
                    // a direction filter.
                    if (lineCode != null && Data.getInstance().getLineByCode(lineCode) != null) {


                        filterOrientacion = true;
                        isGoing = getArguments().getBoolean(IS_GOING, true);

                    }

                } else {

                    // Without arguments, the activity's origin stop is used, and the stops of its
                    // origin zone are used when it has none.
                    stop = activity.getOriginStop();

                    if (stop == null) {

                        originStopList = activity.getOriginZone().getStopList();

                    }

                }

                // Without a stop list, find-bus profiles wrap the single stop, if there is one, in a
                // one-item list.
                if (originStopList != null) {

                    if (originStopList.size() > 0) {

                        // stopIndex is 0 here, so the first stop of the list wins over any origin
                        // stop set by the activity.
                        stop = originStopList.get(stopIndex);

                    }

                } else if (Config.getProfile().hasFindBus() && stop != null) {

                    originStopList = new ArrayList<>();
                    originStopList.add(stop);

                }

                if (lineCode == null) {

                    // Otherwise the activity's selected line supplies the code through its company
                    // id, which leaves it null when no line is selected.
                    lineCode = (activity.getLine() != null ? activity.getLine().getCompanyId() : null);

                }

                // A destination stop takes priority over a destination zone. When there is no
                // stop, the zone flag is set to true even if there is no zone either and the id
                // stays -1.
                destinationStopId = activity.getDestinationStop() != null ? activity.getDestinationStop().getId() : -1;

                if (destinationStopId == -1) {

                    destinationStopId = (activity.getDestinationZone() != null ? activity.getDestinationZone().getId() : -1);
                    destinationIsOperatorZone = true;

                }

                // A line selected in the activity overrides the direction from the arguments, so a
                // return line queries with isGoing false.
                if (activity.getLine() != null) {

                    filterOrientacion = true;
                    isGoing = !activity.getLine().isReturn();

                }


                if (Config.getProfile().hasFirebaseAnalytics()) {

                    String origin = stop.getStopName();
                    String destination = activity.getDestinationText();
                    String line = activity.getLineText();

                    // Null or empty values are sent as "-1", so each of the three event keys
                    // always has a value.
                    origin = Utils.stringIsNullOrEmpty(origin) ? "-1" : origin;
                    destination = Utils.stringIsNullOrEmpty(destination) ? "-1" : destination;
                    line = Utils.stringIsNullOrEmpty(line) ? "-1" : line;

                    Bundle bundle = new Bundle();
                    bundle.putString("origin", origin);
                    bundle.putString("destination", destination);
                    bundle.putString("line", line);

                    Utils.logEvent(activity, "nextBuses", bundle);

                }

            } catch (Throwable t) {

                // Any failure while resolving is printed and swallowed, so fields keep whatever
                // values were set before the failure.
                t.printStackTrace();

            }

        }

    }

    /**
     * Builds the views and the map but does not start polling; that waits for onResume. It returns
     * null when onCreate found no activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_next_stops, container, false);
        isFirstSearch = true;

        // Arguments mean the screen was opened with a given stop or line; without them it counts
        // as coming from search, and the action bar gets -1 in place of the search icon.
        if (getArguments() == null) {

            comingFrom = "search";

        } else {

            comingFrom = "";

        }

        if (activity == null) {

            return null;

        }

        // Opens SearchFragment in the main container, seeded with the current stop id, and adds it
        // to the back stack so that back returns to this screen.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fm = activity.getSupportFragmentManager();

                Bundle bundle = new Bundle();

                // Without a stop the search opens with no origin.
                if (stop != null) {

                    bundle.putString("stopId", String.valueOf(stop.getId()));

                }

                SearchFragment searchFragment = SearchFragment.getInstance();
                searchFragment.setArguments(bundle);

                fm.beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_up_fade_in,
                                R.anim.fade_out_long,
                                R.anim.fade_in,
                                R.anim.slide_down_fade_out
                        )
                        .replace(R.id.main_fragment_container, searchFragment, "SEARCH_FRAGMENT")
                        .addToBackStack(null)
                        .commit();

            }
        };

        if (comingFrom.equals("search")) {

            activity.createCustomActionBarWithBtnAction(getString(R.string.title_next_stops), -1, R.color.white, false, clickListener);

        } else {

            activity.createCustomActionBarWithBtnAction(getString(R.string.title_next_stops), R.drawable.ic_pesquisa, R.color.white, false, clickListener);

        }

        if (savedInstanceState == null && !loadedBefore) {

            loadedBefore = true;

            AnimationUtils.loadAnimation(getActivity(), R.anim.translate_from_top);

        }

        //Get views
        error_tv = fragmentView.findViewById(R.id.no_next_trips);
        // The error text and the stop header stay hidden until an answer or a stop name needs
        // them.
        error_tv.setVisibility(View.GONE);

        containerStop = fragmentView.findViewById(R.id.container_stop);
        containerStop.setVisibility(View.GONE);

        stopTextView = fragmentView.findViewById(R.id.stop_tv);

        // Tapping the header centres the find-bus map on its selected marker; the plain stop map
        // ignores the tap.
        containerStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mapFragment instanceof FindBusMapFragment) {

                    FindBusMapFragment findBusMapFragment = (FindBusMapFragment) mapFragment;
                    findBusMapFragment.centerMapToSelectedMarker();

                }

            }
        });

        list = fragmentView.findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Bundle bundle = new Bundle();

        // The map is given the whole stop list when there is one, and otherwise the single stop.
        // The header shows the stop asked for, and stays hidden when there is none (an empty
        // origin list).
        if (originStopList != null) {

            bundle.putParcelableArrayList("stop_list", (ArrayList<Stop>) originStopList);

        } else {

            bundle.putParcelable("stop", stop);

        }

        if (stop != null) {

            updateStopView(stop.getDisplayName());

        }

        // The map is added only when the layout has a fragment_container. Find-bus profiles get a
        // FindBusMapFragment, which later receives bus positions, while others get a
        // StopMapFragment.
        if (fragmentView.findViewById(R.id.fragment_container) != null) {

            nextStops = null;

            if (Config.getProfile().hasFindBus()) {

                mapFragment = new FindBusMapFragment();

            } else {

                mapFragment = new StopMapFragment();

            }

            mapFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, mapFragment).commit();

        }

        // This list backs the adapter, and later polls clear and refill this same object, so it
        // must not be replaced after this point.
        nextStops = new ArrayList<>();
        adapter = new StopsTimesAdapter(getContext(), nextStops);
        list.setAdapter(adapter);
        currentStopTimeMap = new SparseArray<>();
        busServices = new BusServices(getActivity());

        // Created on the main thread, so posted polls and the UI updates they trigger run there.
        repetitionHandler = new Handler();

        return fragmentView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The next getInstance call then builds a new fragment instead of returning this destroyed
        // one.
        instance = null;
        Utils.print("Destroying!");

    }

    @Override
    public void onStart() {
        super.onStart();

        Utils.print("Starting!");

    }

    @Override
    public void onStop() {
        super.onStop();

        // The check is needed because onPause, which runs before onStop, has normally already set
        // the handler to null.
        if (repetitionHandler != null) {

            repetitionHandler.removeCallbacks(updateStopTimesRunnable);
            Utils.print("callbacks removed");

        }


        Utils.print("Stopping!");

    }

    @Override
    public void onResume() {
        super.onResume();

        Utils.print("Resuming!");

        // Without a stop there is nothing to ask for, so the screen says there are no next buses.
        if (stop == null) {

            error_tv.setVisibility(View.VISIBLE);
            return;

        }

        // The loading dialog is closed by nextStopTimesSuccess or nextStopTimesError.
        activity.showProcessingDialog(getResources().getString(R.string.loading_stop_info));

        // onPause sets the handler to null, so a resumed fragment needs a new one.
        if (repetitionHandler == null) {

            repetitionHandler = new Handler();

        }

        // Removing before posting keeps a single polling loop even if a post is still pending.
        repetitionHandler.removeCallbacks(updateStopTimesRunnable);
        repetitionHandler.post(updateStopTimesRunnable);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        System.gc();

    }

    public String getLineCode() {
        return lineCode;
    }

    /**
     * Stores the time id to highlight and redraws the rows; the call is ignored while there are no
     * rows.
     */
    public void highlightList(int timeId) {

        if (nextStops == null || nextStops.size() == 0) {

            return;

        }

        highlightedStopTimeId = timeId;
        adapter.notifyDataSetChanged();

    }

    /**
     * Switches polling to another stop, doing nothing when the id matches the current stop. It
     * needs a current stop and a live handler, that is, a resumed fragment that has a stop.
     */
    public void changeStop(Stop stop) {

        if (stop.getId() == this.stop.getId()) {

            return;

        }

        this.stop = stop;
        updateStopView(stop.getDisplayName());
        // Clearing the previous ETA list means the first answer for the new stop is not compared
        // with the old stop's vehicles.
        this.currentStopTimeIsEtaList = null;

        adapter.setSelectedNextStop(null);

        highlightedStopTimeId = -1;
        // With the first-search flag set again, an empty first answer can still move on to later
        // stops of the origin list.
        isFirstSearch = true;

        // Pending polls are removed and a request still in flight is dropped before the new post.
        // Otherwise the old stop's answer would fill the list and two polling loops would run.
        repetitionHandler.removeCallbacks(updateStopTimesRunnable);

        if (disposable != null) {

            disposable.dispose();

        }

        activity.showProcessingDialog(getResources().getString(R.string.loading_stop_info));
        repetitionHandler.post(updateStopTimesRunnable);

    }

    /**
     * Picks one of four queries from which of line code and destination are known. Line only uses
     * the direction filter, destination only uses the zone flag, both combine them, and neither
     * asks for every bus at the stop. For example, with lineCode null and destinationStopId 12,
     * the second call runs. Work runs on the io scheduler and results come back on the main
     * thread. The disposable is kept so changeStop and onPause can cancel the request.
     */
    private Runnable updateStopTimesRunnable = new Runnable() {
        @Override
        public void run() {

            if (lineCode != null && destinationStopId == -1) {

                disposable = busServices.getNextStopTimes(stop.getId(), lineCode, filterOrientacion, isGoing)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(NextStopsFragment.this::nextStopTimesSuccess,
                                NextStopsFragment.this::nextStopTimesError);

            } else if (lineCode == null && destinationStopId != -1) {

                disposable = busServices.getNextStopTimes(stop.getId(), destinationStopId, destinationIsOperatorZone)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(NextStopsFragment.this::nextStopTimesSuccess,
                                NextStopsFragment.this::nextStopTimesError);

            } else if (lineCode != null && destinationStopId != -1) {

                disposable = busServices.getNextStopTimes(stop.getId(), destinationStopId, lineCode, destinationIsOperatorZone)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(NextStopsFragment.this::nextStopTimesSuccess,
                                NextStopsFragment.this::nextStopTimesError);

            } else {

                disposable = busServices.getNextStopTimes(stop.getId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(NextStopsFragment.this::nextStopTimesSuccess,
                                NextStopsFragment.this::nextStopTimesError);

            }

        }
    };

    private void updateStopView(String stopText) {

        stopTextView.setText(stopText);
        containerStop.setVisibility(View.VISIBLE);

    }

    /**
     * Sends the selected time id to the find-bus map, -1 when nothing is selected; other map types
     * ignore it.
     */
    private void colorBus(int id) {

        if (mapFragment instanceof FindBusMapFragment) {

            ((FindBusMapFragment) mapFragment).changeDefaultColor(id);

        }

    }

    private List<NextStop> createNextStopList(List<StopTime> stopTimeList) {

        List<NextStop> nextStopList = new ArrayList<>();
        Map<String, NextStop> nextStopMap = new HashMap<>();

        for (StopTime stopTime : stopTimeList) {

            boolean isETA = false;

            String time; // hour plus minutes eg 14:05
            StopPoint stopPoint = new StopPoint();

            time = stopTime.getHour();

            // Outside ETA profiles every point and row is treated as scheduled.
            if (Config.getProfile().hasETA()) {

                isETA = stopTime.isETA();
                stopPoint.setIsETA(isETA);

            }

            // Vehicle position and identity are copied only for ETA entries in find-bus profiles.
            if (Config.getProfile().hasFindBus() && isETA) {

                stopPoint.setVehicleLatitude(stopTime.getVehicleLatitude());
                stopPoint.setVehicleLongitude(stopTime.getVehicleLongitude());
                stopPoint.setVehicleCode(stopTime.getVehicleCode());
                stopPoint.setVehicleName(stopTime.getVehicleName());

            }

            // An id of 0 becomes -1, so entries without a line id share the "-1|…" key for their
            // direction and destination.
            int lineId = (stopTime.getLineId() == 0 ? -1 : stopTime.getLineId());
            int timeId = (stopTime.getId() == 0 ? -1 : stopTime.getId());

            stopPoint.setTimeID(timeId);
            stopPoint.setPositionHour(stopTime.getHourPosition());
            stopPoint.setGoing(stopTime.isGoing());
            stopPoint.setLineID(lineId);
            stopPoint.setHour(time);
            stopPoint.setPlannedHour(stopTime.getPlannedHour());
            stopPoint.setStop(Data.getInstance().getStop(stopTime.getStopId()));
            stopPoint.setHighlighted(false);

            int stopId = stopTime.getStopDestinationId();
            String mapId = lineId + "|" + (!stopTime.isGoing()) + "|" + stopId;
            NextStop nextStop = nextStopMap.get(mapId);

            if (nextStop == null) {

                // The row's ETA flag comes from the first entry of its group only.
                int direction = lineId;

                nextStop = new NextStop(mapId, direction, Data.getInstance().getStop(stopId), isETA);
                nextStopMap.put(mapId, nextStop);
                nextStopList.add(nextStop);

            }

            nextStop.addStopPoint(stopPoint);

        }

        return nextStopList;

    }

    /**
     * Handles an answer, but does nothing once onPause has dropped the handler. A non-empty answer
     * refreshes the map and rows and schedules the next poll, while an empty one may move on to
     * the next origin stop.
     */
    private void nextStopTimesSuccess(List<StopTime> newStopTimeList) {

        if (repetitionHandler != null) {

            if (newStopTimeList != null && newStopTimeList.size() > 0) {

                Log.d("NextStopsActivity", "got schedules");

                error_tv.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);

                if (Config.getProfile().hasETA()) {

                    Utils.print("nextStopTimesSuccess - hasETA");

                    // newStopTimeMap is built and logged only; the ETA entries are what reach the
                    // map.
                    SparseArray<StopTime> newStopTimeMap = new SparseArray<>();
                    List<StopTime> stopTimeIsEtaList = new ArrayList<>();

                    for (StopTime stopTime : newStopTimeList) {

                        if (stopTime.isETA()) {

                            stopTimeIsEtaList.add(stopTime);

                        }

                        newStopTimeMap.put(stopTime.getId(), stopTime);

                    }

                    Utils.print("nextStopTimesSuccess - newStopTimeList.size = " + newStopTimeList.size());
                    Utils.print("nextStopTimesSuccess - stopTimeIsEtaList.size = " + stopTimeIsEtaList.size());
                    Utils.print("nextStopTimesSuccess - newStopTimeMap.size = " + newStopTimeMap.size());

                    if (Config.getProfile().hasFindBus() && mapFragment instanceof FindBusMapFragment) {

                        Utils.print("nextStopTimesSuccess - hasFindBus");

                        // Vehicles to remove are the previous ETA entries missing from the new
                        // ones, as decided by StopTime.equals in removeAll. For example, previous
                        // A and B against new B and C gives A.
                        List<StopTime> stopTimeToRemove = new ArrayList<>();

                        if (currentStopTimeIsEtaList != null) {

                            Utils.print("nextStopTimesSuccess - currentStopTimeIsEtaList.size = " + currentStopTimeIsEtaList.size());
                            Utils.print("nextStopTimesSuccess - newStopTimeList.size = " + newStopTimeList.size());

                            stopTimeToRemove.addAll(currentStopTimeIsEtaList);
                            stopTimeToRemove.removeAll(stopTimeIsEtaList);

                        }

                        Utils.print("nextStopTimesSuccess - stopTimeToRemove.size = " + stopTimeToRemove.size());

                        for (StopTime stopTime : stopTimeToRemove) {

                            Utils.print("nextStopTimesSuccess - stopTimeToRemove = " + stopTime.toString());

                        }

                        ((FindBusMapFragment) mapFragment).updateBusPosition(stopTimeIsEtaList, stopTimeToRemove);

                    }

                    // Kept even without a find-bus map, so the next answer can be compared with
                    // this one.
                    currentStopTimeIsEtaList = stopTimeIsEtaList;

                }

                // Rows are rebuilt on each poll in the same list object the adapter reads.
                nextStops.clear();
                nextStops.addAll(createNextStopList(newStopTimeList));
                adapter.notifyDataSetChanged();

                // Each successful answer schedules exactly one next poll.
                repetitionHandler.postDelayed(updateStopTimesRunnable, DELAY);

            } else {

                if (isFirstSearch) {

                    // For example, with three origin stops and an empty first answer at index 0,
                    // stopIndex becomes 1 and that stop is queried at once, without waiting for
                    // DELAY.
                    if (originStopList != null && originStopList.size() > stopIndex + 1) {

                        stop = originStopList.get(++stopIndex);
                        updateStopView(stop.getDisplayName());
                        repetitionHandler.removeCallbacks(updateStopTimesRunnable);
                        repetitionHandler.post(updateStopTimesRunnable);
                        // The next stop's answer still counts as a first answer.
                        return;

                    } else {

                        // When no stop is left to try, or once polling is past its first answer,
                        // the no-buses text replaces the list and polling continues.
                        repetitionHandler.postDelayed(updateStopTimesRunnable, DELAY);
                        error_tv.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);

                    }

                } else {

                    repetitionHandler.postDelayed(updateStopTimesRunnable, DELAY);
                    error_tv.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);

                }

            }

            // Reached after any non-empty answer or a final empty one, so the dialog closes and
            // later empty answers no longer switch stops.
            activity.dismissProcessingDialog();
            isFirstSearch = false;

        }

    }

    /**
     * Only an error on the first answer hides the list; later errors leave the last rows on
     * screen. isFirstSearch is not cleared here, so an empty answer after an error can still move
     * on to the next stop. Polling is retried after DELAY, recreating the handler if needed.
     */
    private void nextStopTimesError(Throwable throwable) {

        Log.getStackTraceString(throwable);

        if (isFirstSearch) {

            error_tv.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);

        }

        activity.dismissProcessingDialog();

        if (repetitionHandler == null) {

            repetitionHandler = new Handler();

        }

        repetitionHandler.postDelayed(updateStopTimesRunnable, DELAY);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Setting the handler to null makes late answers in nextStopTimesSuccess do nothing and
        // makes onResume build a new handler.
        if (repetitionHandler != null) {

            repetitionHandler.removeCallbacks(updateStopTimesRunnable);
            repetitionHandler = null;

        }

        // Disposing here keeps an answer that arrives after the pause from reaching the handlers.
        if (disposable != null && !disposable.isDisposed()) {

            disposable.dispose();

        }

        // Marker animation exists only on the find-bus map.
        if (mapFragment instanceof FindBusMapFragment) {

            ((FindBusMapFragment) mapFragment).stopMarkerAnimation();

        }

        Utils.print("Pausing!");

    }

    /**
     * Draws one row per NextStop from the same list object as nextStops, and remembers the row the
     * user selected.
     */
    public class StopsTimesAdapter extends ArrayAdapter<NextStop> {

        private final Context context;
        private NextStop selectedNextStop;
        private List<NextStop> values;

        private boolean viewCreated = false;

        public StopsTimesAdapter(Context context, List<NextStop> values) {

            super(context, R.layout.stop_info_list_item, values);
            this.context = context;
            this.values = values;

        }

        public void setSelectedNextStop(NextStop nextStop) {

            selectedNextStop = nextStop;

        }

        /**
         * Rows can be recycled, so every field that an earlier row may have set (time left, dots,
         * time views, selection) is reset before being filled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            NextStop nextStop = values.get(position);
            View rowView;

            if (convertView != null) {

                rowView = convertView;

            } else {

                rowView = inflater.inflate(R.layout.stop_info_list_item, parent, false);

            }

            LinearLayout timesContainer = rowView.findViewById(R.id.next_times_container);
            ImageView imageView = rowView.findViewById(R.id.img_selected_bus);
            TextView lineView = rowView.findViewById(R.id.line_tv);
            TextView timeLeft = rowView.findViewById(R.id.time_left);
            timeLeft.setText("");
            TextView destinationView = rowView.findViewById(R.id.destination_tv);
            TextView times_dots = rowView.findViewById(R.id.times_dots);
            times_dots.setVisibility(View.INVISIBLE);

            // The line is looked up by id in the shared lines map; a missing line leaves the label
            // empty.
            Line line = SharedObjects.getInstance().getAllLinesMap().get(nextStop.getLineId());

            if (line == null) {

                Utils.print("Couldn't get line " + nextStop.getLineId() + " from database.");
                lineView.setText("");

            } else {

                lineView.setText(line.getCompanyId());

            }

            Stop destinationStop = nextStop.getDestinationStop();

            if (destinationStop == null) {

                Utils.print("Nextstoptimes - destination stop is null");
                destinationView.setText("");

            } else {

                destinationView.setText(destinationStop.getDisplayName());

            }

            LinearLayout timesLayout = rowView.findViewById(R.id.times_layout);
            timesLayout.removeAllViews();

            // Only find-bus profiles react to taps, and only on rows with an ETA. Tapping the
            // selected row clears the selection and sends -1; tapping another row selects it and
            // sends its first point's time id.
            if (Config.getProfile().hasFindBus()) {

                timesContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (nextStop.hasETA()) {

                            Log.d("NextStopsActivity", "line is clicked");

                            if (selectedNextStop != null && values.get(position).getId().equals(selectedNextStop.getId())) {

                                setSelectedNextStop(null);
                                highlightedStopTimeId = -1;
                                colorBus(highlightedStopTimeId);
                                notifyDataSetChanged();

                            } else {

                                setSelectedNextStop(values.get(position));
                                highlightedStopTimeId = values.get(position).getStopPointList().get(0).getTimeId();
                                colorBus(highlightedStopTimeId);
                                notifyDataSetChanged();

                            }

                        }

                    }
                });

            }

            // Rows are matched by their id (line, direction and destination stop id), not by
            // object, as a tap does. This keeps the selection across polls that rebuild every
            // NextStop, also for a destination stop not found locally.
            if (selectedNextStop != null &&
                    nextStop.getId().equals(selectedNextStop.getId()) && nextStop.hasETA()) {

                timesContainer.setSelected(true);
                imageView.setVisibility(View.VISIBLE);

            } else {

                timesContainer.setSelected(false);
                imageView.setVisibility(View.GONE);

            }

            lineView.setTextColor(getResources().getColor(R.color.black));
            destinationView.setTextColor(getResources().getColor(R.color.black));
            timeLeft.setTextColor(getResources().getColor(R.color.mainColor));

            // Times are sized as 50 dp columns. For example, on a 1080 px wide screen at 3 px per
            // dp the limit is 648 and a column is 150 px, so four times are drawn (600 < 648) and
            // the fifth (750) shows the dots instead.
            int columnNumber;
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            double width = size.x * 0.6;

            int buttonWidth = Utils.dpToPx(50);

            columnNumber = 0;

            boolean first = true;

            // times are shown only while they fit in 60% of the screen width
            for (int i = 0; i < nextStop.getStopPointList().size(); i++) {

                // The counter is raised before the check, so column n is drawn only when n times
                // the column width is below the limit.
                columnNumber++;

                if (columnNumber * buttonWidth >= width) {

                    times_dots.setVisibility(View.VISIBLE);
                    break;

                }

                StopPoint point = nextStop.getStopPointList().get(i);

                RelativeLayout timeLayout = (RelativeLayout) inflater.inflate(R.layout.stop_info_list_item_time, null);
                TextView time_tv_eta = timeLayout.findViewById(R.id.time_tv_eta);
                TextView time_tv = timeLayout.findViewById(R.id.time_tv);
                time_tv_eta.setVisibility(View.GONE);
                time_tv.setVisibility(View.GONE);
                time_tv_eta.setTextColor(getResources().getColor(R.color.mainColor));
                time_tv.setTextColor(getResources().getColor(R.color.black));
                times_dots.setTextColor(getResources().getColor(R.color.black));

                String stringTime = point.getHour();

                if (stringTime.length() > 5 && !stringTime.contains("*")) {

                    stringTime.substring(0, 5);

                }

                // An ETA time goes in the main-colour field, and only the first ETA of the row
                // sets the time-left label.
                if (point.isETA()) {

                    time_tv_eta.setVisibility(View.VISIBLE);
                    time_tv_eta.setText(point.getHour());

                    if (first) {

                        first = false;

                        // Whole minutes until the ETA, 0 when it is not in the future; for
                        // example, eta 50700 s and now 50490 s give 210 s, so 3 and the label
                        // "3''". A past time or one less than a minute away shows "~1''".
                        int eta = Utils.getTimeInSeconds(point.getHour());
                        int now = Utils.getCurrentTimeInSeconds();

                        float minutes = 0f;

                        if (eta > now) {

                            minutes = (eta - now) / 60;

                        }

                        String timeLeftFormatted = (minutes > 0.0f && minutes % 1 == 0 ? (int) minutes + "''" : "~1''");

                        timeLeft.setText(timeLeftFormatted);

                    }

                } else {

                    // A scheduled time goes in the black field and adds no time-left label.
                    time_tv.setVisibility(View.VISIBLE);
                    time_tv.setText(point.getHour());

                }

                timesLayout.addView(timeLayout);

            }

            if (!viewCreated) {

                viewCreated = true;

            }

            return rowView;
        }

    }

}
