/*
 * Shows one bus line as a screen with two child tabs, a stop list ("spine") and a map, held in a
 * TabHost through TabManager. The bottom TabLayout switches between those two tabs, and the top
 * TabLayout switches between the going and return directions. onCreate reads the line id,
 * direction and trip options from the arguments and looks the Line up in SharedObjects. The
 * children reach this fragment with getParentFragment and read getLine, getLineStops and isReturn.
 * A direction change rebuilds lineStops first and then refreshes whichever children are alive,
 * through their static weak references. Stop taps in the children end here, either in
 * startGetSchedulesTask for the search flow or in goToNextStopsFragment.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopLine;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.misc.TabManager;
import pt.beware.buscore.utils.Utils;

public class LineFragment extends Fragment {

    /**
     * Argument keys read in onCreate: LINE carries an int line id, the two dates are Serializable
     * Calendars, and the rest are booleans.
     */
    public static final String IS_FROM_SEARCH = "is_from_search";
    public static final String LINE = "line";
    public static final String DEPARTURE_DATE = "departure_date";
    public static final String RETURN_DATE = "return_date";
    public static final String IS_SINGLE_TRIP = "is_single_trip";
    public static final String IS_RETURN = "is_return";

    private View fragmentView;
    /**
     * Lazily created by getInstance and cleared in onDestroy, so the first getInstance after a
     * destroy builds a new fragment.
     */
    private static LineFragment currentInstance;
    /**
     * Set only at the end of a full onCreateView; while it is non-null, later onCreateView calls
     * hand back the cached view without rebuilding the tabs.
     */
    private WeakReference<LineFragment> instance;

    public boolean isReturn = false;
    private MainActivity activity;
    private boolean isFromSearch;
    private OperatorZone originZone, destinationZone;

    private Calendar originDate;
    private Calendar returnDate;

    private Line line;
    private int lineId;
    /**
     * Starts from Line.getStops and is replaced by switchToReturnTrip on each direction change; it
     * can be an empty list but is never left from the previous direction.
     */
    private List<Stop> lineStops;

    private TabLayout tabLayoutBottom;
    private TabLayout tabLayoutTop;
    private TabHost mTabHost;

    private boolean isSingleTrip;

    /**
     * Inflates the tab layout with no parent and puts the given drawable in its icon view, for use
     * as a TabHost indicator.
     */
    private static View prepareTabView(Context context, int drawableId) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_layout, null);
        ImageView imageView = view.findViewById(R.id.icon);
        imageView.setImageResource(drawableId);
        return view;
    }
    /**
     * Kept here rather than in LineMap so the Google Play dialog shows at most once for this line
     * screen, even when the map tab's fragment is created again.
     */
    private boolean hasShownAWarning = false;

    public boolean hasShownWarning() {
        return hasShownAWarning;
    }

    public void setShownWarning(boolean hasShownAWarning) {
        this.hasShownAWarning = hasShownAWarning;
    }

    /**
     * Hands out the same object until onDestroy clears it.
     */
    public static LineFragment getInstance() {
        if (currentInstance == null)
            currentInstance = new LineFragment();
        return currentInstance;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFromSearch = getArguments().getBoolean(IS_FROM_SEARCH);
            lineId = getArguments().getInt(LINE);
            originDate = (Calendar) getArguments().getSerializable(DEPARTURE_DATE);
            returnDate = (Calendar) getArguments().getSerializable(RETURN_DATE);
            isSingleTrip = getArguments().getBoolean(IS_SINGLE_TRIP);
            // With no IS_RETURN argument the going direction is shown.
            isReturn = getArguments().getBoolean(IS_RETURN, false);

            // Stays null when the id is not a key of the shared lines map.
            line = SharedObjects.getInstance().getAllLinesMap().get(lineId);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Returning the cached view keeps the TabHost on its current tab and keeps the current
        // direction.
        if (instance != null) //if a view already exists restore its reference
            return fragmentView;

        Utils.print("start method");
        fragmentView = inflater.inflate(R.layout.fragment_line, container, false);
        // When not attached to a MainActivity only the bare layout comes back; instance stays
        // null, so the next call builds the view again.
        if ((activity = (MainActivity) getActivity()) == null)
            return fragmentView;

        mTabHost = fragmentView.findViewById(android.R.id.tabhost);
        // setup() has to run before any tab is added, since this TabHost is not hosted by a
        // TabActivity.
        mTabHost.setup();

        // Only the first load uses Line.getStops; later direction switches rebuild the list from
        // SharedObjects in switchToReturnTrip.
        lineStops = line.getStops(isReturn);

        // The tags "spine" and "map" are the strings that prepareTabs, changeToSpine and
        // changeToMap compare and select.
        TabManager mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
        mTabManager.addTab(mTabHost.newTabSpec("spine").setIndicator(prepareTabView(activity, R.drawable.spine_icon_item)), LineSpine.class, null);
        mTabManager.addTab(mTabHost.newTabSpec("map").setIndicator(prepareTabView(activity, R.drawable.map_icon_item)), LineMap.class, null);

        // Runs after both tabs are added, so the stop list is the first tab shown.
        changeToSpine();
        prepareTabs();

        instance = new WeakReference<>(this);
        return fragmentView;
    }

    private void prepareTabs() {
        tabLayoutBottom = fragmentView.findViewById(R.id.tabLayout_bottom);
        tabLayoutBottom.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selects a tab only when the TabHost is not already on it, so picking the tab
                // that is already shown changes nothing.
                if (tab.getContentDescription().equals("spine")) {
                    if (!mTabHost.getCurrentTabTag().equals("spine"))
                        changeToSpine();
                }
                else if (tab.getContentDescription().equals("map")) {
                    if (!mTabHost.getCurrentTabTag().equals("map"))
                        changeToMap();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        tabLayoutTop = fragmentView.findViewById(R.id.tabLayout_top);
        // A single trip has no return leg, so the direction selector is hidden and the direction
        // from the arguments stays.
        if (isSingleTrip)
            tabLayoutTop.setVisibility(View.GONE);

        tabLayoutTop.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The isReturn checks make only a real direction change rebuild the stops and
                // refresh the children.
                if (tab.getContentDescription().equals("go")) {
                    if (isReturn)
                        changeToGoing();
                }
                else if (tab.getContentDescription().equals("return")) {
                    if (!isReturn)
                        changeToReturn();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void changeToSpine() {
        mTabHost.setCurrentTabByTag("spine");
    }

    private void changeToMap() {
        mTabHost.setCurrentTabByTag("map");
    }

    /**
     * Rebuilds lineStops for the going direction, then refreshes the live children; each weak
     * reference is checked because a child may never have been created (for example the map tab
     * was never opened) or may already be destroyed.
     */
    private void changeToGoing() {
        switchToReturnTrip(false);
        if (LineSpine.instance != null && LineSpine.instance.get() != null) {
            LineSpine.instance.get().fillTripInfo();
            LineSpine.instance.get().calculateSpine();
        }
        if (LineMap.instance != null && LineMap.instance.get() != null) {
            LineMap.instance.get().loadPoints();
        }
    }

    /**
     * Same steps as changeToGoing, for the return direction.
     */
    private void changeToReturn() {
        switchToReturnTrip(true);
        if (LineSpine.instance != null && LineSpine.instance.get() != null) {
            LineSpine.instance.get().fillTripInfo();
            LineSpine.instance.get().calculateSpine();
        }
        if (LineMap.instance != null && LineMap.instance.get() != null) {
            LineMap.instance.get().loadPoints();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.showActionBarWithTitle(getResources().getString(R.string.title_line_spine), -1, R.color.white, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With both references cleared, getInstance returns a new fragment and a later
        // onCreateView would build a fresh view.
        instance = null;
        currentInstance = null;
    }

    public void switchToReturnTrip(boolean isReturn) {
        this.isReturn = isReturn;
        // The new list is created before the lookup, so a missing key leaves an empty list and not
        // the other direction's stops.
        lineStops = new ArrayList<>();
        final List<StopLine> stopLines = SharedObjects.getInstance().getStopLinesByLineMap().get(this.line.getId() + "|" + isReturn);
        if (stopLines == null)
            return;

        for (StopLine stopLine : stopLines) {
            // Each StopLine's stop is swapped for the shared Stop with the same id; an id missing
            // from that map adds null.
            lineStops.add(SharedObjects.getInstance().getAllStopsMap().get(stopLine.getStop().getId()));
        }
    }

    public boolean isReturn() {
        return isReturn;
    }

    public Line getLine() {
        return line;
    }

    public boolean isFromSearch() {
        return isFromSearch;
    }

    public List<Stop> getLineStops() {
        return lineStops;
    }

    /**
     * Stores the zone of the stop, resolved by id from the shared zones map; setDestinationZone
     * does the same for the destination.
     */
    public void setOriginZone(Stop stop) {
        originZone = SharedObjects.getInstance().getAllZonesMap().get(stop.getZone().getId());
    }

    public void setDestinationZone(Stop stop) {
        destinationZone = SharedObjects.getInstance().getAllZonesMap().get(stop.getZone().getId());
    }

    /**
     * Shows only the activity's processing dialog, with the "waiting" text.
     */
    public void startGetSchedulesTask() {
        activity.showProcessingDialog(getResources().getString(R.string.main_search_waiting));
    }

    /**
     * Opens the next-stops screen for one stop on this line: the stop list holds just that stop,
     * the line code is the company id, and IS_GOING is the opposite of isReturn.
     */
    public void goToNextStopsFragment(Stop stop) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment nextFragment;
        ArrayList<Stop> stopList = new ArrayList<>();
        stopList.add(stop);

        Bundle args = new Bundle();
        args.putParcelableArrayList(NextStopsFragment.ORIGIN_STOP_LIST, stopList);
        args.putString(NextStopsFragment.LINE_CODE, line.getCompanyId());
        args.putBoolean(NextStopsFragment.IS_GOING, !isReturn);

        nextFragment = NextStopsFragment.getInstance("");
        nextFragment.setArguments(args);

        // Replaces the main container with animations and adds the change to the back stack, so
        // Back returns to this line screen.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                .replace(R.id.main_fragment_container, nextFragment, "NEXT_STOPS_FRAGMENT")
                .addToBackStack(null)
                .commit();
    }
}
