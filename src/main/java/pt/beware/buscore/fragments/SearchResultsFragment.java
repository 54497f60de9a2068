/*
 * Shows the results of a trip search held in MainActivity: a summary of line, endpoints and date,
 * a list of trips, a favorite toggle and a filter button. onCreateView reads the departure and
 * return trip lists from the activity. setupSummary, setupList and setupFavorite then fill the
 * screen for the direction chosen by the static activeTab. When the profile allows switching
 * direction, picking the other tab reruns those three. On the return tab origin and destination
 * are swapped everywhere, including favorite lookups. Tapping a row or the filter button replaces
 * this fragment with a detail or filter fragment on the back stack.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.Trip;
import pt.beware.buscore.misc.Duration;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

public class SearchResultsFragment extends Fragment {

    /**
     * Direction shared by every instance: "" or "ida" means the outbound tab, "volta" the return
     * tab. Being static, it outlives the view, so a rebuilt view reopens on the same tab;
     * onDestroy resets it to "".
     */
    public static String activeTab = "";

    private static SearchResultsFragment fragment;

    /**
     * Lazily creates one instance held in a static field; later calls return that same object, so
     * its activity and trip list fields are whatever its last onCreateView set.
     */
    public static SearchResultsFragment getInstance(){
        if (fragment == null){
            fragment = new SearchResultsFragment();
        }
        return fragment;
    }

    private View fragmentView;
    private MainActivity activity;

    @BindView(R.id.container_search_not_found)
    LinearLayout containerSearchNotFound;
    @BindView(R.id.container_trip_list)
    RelativeLayout containerList;
    @BindView(R.id.listview_search_results)
    ListView resultListView;
    @BindView(R.id.container_line)
    LinearLayout containerLine;
    @BindView(R.id.container_origin)
    LinearLayout containerOrigin;
    @BindView(R.id.container_destination)
    LinearLayout containerDestination;
    @BindView(R.id.line_tv)
    TextView lineTextView;
    @BindView(R.id.origin_tv)
    TextView originTextView;
    @BindView(R.id.destination_tv)
    TextView destinationTextView;
    @BindView(R.id.img_favorite)
    ImageView imgFavorite;
    @BindView(R.id.container_switch_od) LinearLayout containerSwitchOD;
    @BindView(R.id.date_tv)
    TextView dateTextView;
    @BindView(R.id.btn_filter)
    Button filterButton;
    @BindView(R.id.tabsLayout)
    TabLayout tabLayout;


    /**
     * Taken by reference from the activity in onCreateView; setupList shows one list or the other
     * depending on the active tab.
     */
    private List<Trip> departureTrips;
    private List<Trip> returnTrips;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_search_results, parent, false);
        ButterKnife.bind(this, fragmentView);

        // getActivity is null when the fragment is not attached; returning null then gives a
        // fragment with no view, and none of the setup below runs.
        activity = ((MainActivity) getActivity());

        if (activity == null) {
            return null;
        }

        departureTrips = activity.getDepartureTrips();
        returnTrips = activity.getReturnTrips();

        setupTabs();
        // Each time the view is built, the activity's selected trip and its origin and destination
        // times are cleared, so nothing chosen earlier in a trip detail stays set.
        activity.setSelectedTrip(null);
        activity.setTripOriginTime(null);
        activity.setTripDestinationTime(null);
        activity.showActionBarWithTitle(getResources().getString(R.string.title_search), -1, R.color.white, false);
        // The summary, list and favorite steps all read activeTab, so setupTabs must run before
        // them; the same three steps rerun whenever the tab changes.
        setupSummary();
        setupList();
        setupFavorite();
        setupFilterButton();
        return fragmentView;
    }

    private void setupTabs()
    {
        // Tabs appear only for profiles with switchOD; otherwise the container is hidden and
        // activeTab is left as it is, normally "" (outbound).
        if(Config.getProfile().switchOD()) {
            containerSwitchOD.setVisibility(View.VISIBLE);
            // The tab matching activeTab is selected before the listener is attached, so this
            // restore does not trigger a reload.
            if (isTabIdaActive())
                tabLayout.getTabAt(0).select();
            else
                tabLayout.getTabAt(1).select();

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tabs are told apart by their content description, "go" or "return". Each
                    // branch acts only when the direction really changes; for example, choosing
                    // "return" while activeTab is already "volta" does nothing.
                    if (tab.getContentDescription().equals("go")) {
                        if (!isTabIdaActive()) {
                            activeTab = "ida";
                            setupSummary();
                            setupList();
                            setupFavorite();
                        }
                    } else if (tab.getContentDescription().equals("return")) {
                        if (isTabIdaActive()) {
                            activeTab = "volta";
                            setupSummary();
                            setupList();
                            setupFavorite();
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
        }
        else
            containerSwitchOD.setVisibility(View.GONE);
    }

    /**
     * Fills the summary header, hiding each text row whose value is null or empty. On the return
     * tab the origin row shows the destination text and the destination row the origin text, so a
     * search from A to B reads B to A there.
     */
    private void setupSummary()
    {
        // Line
        if (!Utils.stringIsNullOrEmpty(activity.getLineText())) {
            containerLine.setVisibility(View.VISIBLE);
            lineTextView.setText(activity.getLineText());
        }
        else {
            containerLine.setVisibility(View.GONE);
        }

        // Origin
        if (isTabIdaActive())
        {
            if (!Utils.stringIsNullOrEmpty(activity.getOriginText())) {
                containerOrigin.setVisibility(View.VISIBLE);
                originTextView.setText(activity.getOriginText());
            }
            else {
                containerOrigin.setVisibility(View.GONE);
            }
        }
        else
        {
            if (!Utils.stringIsNullOrEmpty(activity.getDestinationText())) {
                containerOrigin.setVisibility(View.VISIBLE);
                originTextView.setText(activity.getDestinationText());
            }
            else
                containerOrigin.setVisibility(View.GONE);
        }

        // Destination
        if (isTabIdaActive())
        {
            if (!Utils.stringIsNullOrEmpty(activity.getDestinationText())) {
                containerDestination.setVisibility(View.VISIBLE);
                destinationTextView.setText(activity.getDestinationText());
            }
            else {
                containerDestination.setVisibility(View.GONE);
            }
        }
        else
        {
            if (!Utils.stringIsNullOrEmpty(activity.getOriginText())) {
                containerDestination.setVisibility(View.VISIBLE);
                destinationTextView.setText(activity.getOriginText());
            }
            else
                containerDestination.setVisibility(View.GONE);
        }

        // Date
        Calendar calendar;
        // The return tab uses the return date and falls back to the departure date when none was
        // set. The departure date must be set, since calendar.getTime() is called unconditionally.
        if (isTabIdaActive())
            calendar = activity.getDepartureDate();
        else {
            if (activity.getReturnDate() != null) {
                calendar = activity.getReturnDate();
            }
            else {
                calendar = activity.getDepartureDate();
            }
        }

        dateTextView.setText(Utils.dateToString(calendar.getTime(), "EEE dd MMM, yyyy"));
    }

    /**
     * Shows the list only when the active direction's trip list has at least one trip. A null or
     * empty list shows the not-found container instead and leaves the ListView's earlier adapter
     * in place, hidden.
     */
    private void setupList()
    {
        SearchResultAdapter resultAdapter = null;

        if(isTabIdaActive()) {
            if (departureTrips != null && departureTrips.size() > 0) {
                resultAdapter = new SearchResultAdapter(activity, departureTrips);
                containerList.setVisibility(View.VISIBLE);
                containerSearchNotFound.setVisibility(View.GONE);
            }
            else {
                containerList.setVisibility(View.GONE);
                containerSearchNotFound.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (returnTrips != null && returnTrips.size() > 0) {
                resultAdapter = new SearchResultAdapter(activity, returnTrips);
                containerList.setVisibility(View.VISIBLE);
                containerSearchNotFound.setVisibility(View.GONE);
            }
            else {
                containerList.setVisibility(View.GONE);
                containerSearchNotFound.setVisibility(View.VISIBLE);
            }
        }

        if (resultAdapter != null) {
            resultListView.setAdapter(resultAdapter);
        }
    }

    /**
     * Sets the star's selected state from the stored favorites. It then attaches a click toggle
     * that deletes or creates the favorite for the same ids, swapped on the return tab, flips the
     * star and shows a short toast.
     */
    private void setupFavorite()
    {
        if (isFavorite()) {
            imgFavorite.setSelected(true);
        } else {
            imgFavorite.setSelected(false);
        }

        imgFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get data to be added to the favorite
                String idLineCompany = getLineCompanyId();
                int iOrigin = getOriginId();
                int iOriginStop = getOriginStopId();
                int iDest = getDestinationId();
                int iDestStop = getDestinationStopId();

                // On the return tab the favorite is stored in the direction travelled: origin and
                // destination zone and stop trade places, matching isFavorite.
                if (!isTabIdaActive()) // aka Volta
                {
                    iOrigin = getDestinationId();
                    iOriginStop = getDestinationStopId();
                    iDest = getOriginId();
                    iDestStop = getOriginStopId();
                }

                // isFavorite is queried again at click time rather than read from the star's
                // state, so the action follows the stored data.
                if (isFavorite()) {
                    Data.getInstance().deleteFavorite(iOrigin, iDest, iOriginStop, iDestStop, idLineCompany);
                    imgFavorite.setSelected(false);
                    activity.showInfoToast(getString(R.string.favorite_removed), 700);
                } else {
                    Data.getInstance().createFavorite(iOrigin, iDest, iOriginStop, iDestStop, idLineCompany);
                    imgFavorite.setSelected(true);
                    activity.showInfoToast(getString(R.string.favorite_added), 700);
                }

            }
        });
    }

    private void setupFilterButton()
    {
        // Only the direct-trip option is counted, so the button reads the filters label alone or
        // with " (1)" appended.
        int nFilters = (activity.isDirectTrip()? 1 : 0); // Number of active filters

        String text = getText(R.string.filters) + (nFilters==0? "" : " (" + nFilters + ")");

        filterButton.setText(text);

        filterButton.setOnClickListener(this::filterAction);
    }

    private boolean isTabIdaActive() {
        // An empty activeTab counts as outbound, so a fresh screen starts on the outbound
        // direction.
        return activeTab.equals("") || activeTab.equals("ida") ? true : false;
    }

    /**
     * Replaces the whole fragment container with the filter screen and adds the change to the back
     * stack. Going back recreates this fragment's view, which rereads the activity's trip lists.
     */
    private void filterAction(View view){
        FragmentManager fm = activity.getSupportFragmentManager();
        FilterFragment filterFragment = FilterFragment.newInstance();
        fm.beginTransaction()
                .setCustomAnimations(    R.anim.right_enter,
                        R.anim.left_out, R.anim.left_enter, R.anim.right_out)
                .replace(R.id.main_fragment_container, filterFragment, "FILTER_FRAGMENT")
                .addToBackStack(null)
                .commit();
    }

    private boolean isFavorite()
    {
        // -1 stands for no CIC; a real id is used only when the profile has CICs and one is
        // currently chosen.
        int idCic = -1;
        if (Config.getProfile().hasCICs() && SPManager.getCurrentCIC() != null)
            idCic = SPManager.getCurrentCIC().getId();

        String idLineCompany = getLineCompanyId();
        int iOrigin = getOriginId();
        int iOriginStop = getOriginStopId();
        int iDest = getDestinationId();
        int iDestStop = getDestinationStopId();

        // Worked example: a search from zone 5 stop 12 to zone 9 stop 30 is checked on the return
        // tab as origin 9/30 and destination 5/12.
        if (!isTabIdaActive()) // aka Volta
        {
            iOrigin = getDestinationId();
            iOriginStop = getDestinationStopId();
            iDest = getOriginId();
            iDestStop = getOriginStopId();
        }

        return Data.getInstance().isFavorite(iOrigin, iDest, iOriginStop, iDestStop, idLineCompany, idCic);
    }

    /**
     * Company id of the line chosen for the search, or null when the search has no line.
     */
    private String getLineCompanyId() {
        String result = null;
        Line line = activity.getLine();

        if (line != null) {
            result = line.getCompanyId();
        }
        return result;
    }

    /**
     * A chosen stop takes priority, and its zone id is returned even if a zone was also chosen.
     * With only a zone, the zone's id is returned; with neither, -1.
     */
    private int getOriginId() {
        int result = -1;
        Stop originStop;
        OperatorZone originZone;

        originZone = activity.getOriginZone();
        originStop = activity.getOriginStop();

        if (originStop != null)
            result = originStop.getZoneId();
        else {
            if (originZone != null)
                result = originZone.getId();
        }
        return result;
    }

    /**
     * Id of the chosen origin stop, or -1 when the search used a zone or nothing.
     */
    private int getOriginStopId() {
        int result = -1;
        Stop originStop;

        originStop = activity.getOriginStop();

        if (originStop != null)
            result = originStop.getId();

        return result;
    }

    /**
     * Same rule as getOriginId for the destination side: the stop's zone, else the zone, else -1.
     */
    private int getDestinationId() {
        int result = -1;
        Stop destinationStop;
        OperatorZone destinationZone;

        destinationZone = activity.getDestinationZone();
        destinationStop = activity.getDestinationStop();

        if (destinationStop != null)
            result = destinationStop.getZoneId();
        else {
            if (destinationZone != null)
                result = destinationZone.getId();
        }
        return result;
    }

    /**
     * Id of the chosen destination stop, or -1 when there is none.
     */
    private int getDestinationStopId() {
        int result = -1;
        Stop destinationStop;

        destinationStop = activity.getDestinationStop();

        if (destinationStop != null)
            result = destinationStop.getId();

        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Row adapter over one trip list; it is an inner class so it can read the fragment's activity,
     * the active tab and getString.
     */
    public class SearchResultAdapter extends ArrayAdapter<Trip> {

        private final Context context;
        private final List<Trip> values;

        public SearchResultAdapter(Context context, List<Trip> values) {
            super(context, R.layout.search_results_row, values);
            this.context = context;
            this.values = values;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // ListView hands back old rows as convertView, and a reused row keeps its previous
            // contents, so every field below is set on each call.
            View rowView = convertView;

            if (rowView == null) {
                rowView = inflater.inflate(R.layout.search_results_row, parent, false);
            }

            final Trip trip = values.get(position);

            TextView tvStartTime = rowView.findViewById(R.id.tv_start_time);
            TextView tvArrivalTime = rowView.findViewById(R.id.tv_arrival_time);
            TextView tvDuration = rowView.findViewById(R.id.tv_duration);
            ImageView imgTransbordo = rowView.findViewById(R.id.img_transbordo);
            LinearLayout containerLine = rowView.findViewById(R.id.container_line);
            TextView tvLinesTitle = rowView.findViewById(R.id.tv_lines_title);
            TextView tvLines = rowView.findViewById(R.id.tv_lines);

            // The per-row line block is shown only when no line was fixed in the search; INVISIBLE
            // rather than GONE keeps the row's layout the same.
            if (activity.getLine() == null) {
                containerLine.setVisibility(View.VISIBLE);
            } else {
                containerLine.setVisibility(View.INVISIBLE);
            }

            String lineText = "";

            // Linha (título)
            tvLinesTitle.setText(Config.getProfile().showLinesInSchedulesResults() ?
                    getString(R.string.lbl_lines) : getString(R.string.lbl_operator));

            // Imagem do transbordo
            if (trip.hasOverflow()) {
                imgTransbordo.setVisibility(View.VISIBLE);

                // Trips with a transfer list both legs. With line ids and names both enabled, the
                // same operator gives "C1, C2 Op" and different operators give "C1 OpA, C2 OpB";
                // each operator name is looked up by id.
                lineText = (Config.getProfile().showLinesInSchedulesResults() ? trip.getFirstCompanyID() : "");

                // são da mesma operadora
                if (trip.getFirstOperatorID() == trip.getSecondOperatorID())
                {
                    lineText += (Config.getProfile().showLinesInSchedulesResults() ? ", " + trip.getSecondCompanyID() : "");
                    lineText += (Config.getProfile().showNamesInSchedulesResults()  ? " " + Data.getInstance().getOperatorByID(trip.getFirstOperatorID()).getOperatorName() : "");
                }
                else
                {
                    lineText += (Config.getProfile().showNamesInSchedulesResults() ? " " + Data.getInstance().getOperatorByID(trip.getFirstOperatorID()).getOperatorName() : "");
                    // In this branch the comma separator is always added, even when line ids are
                    // hidden.
                    lineText += ", " + (Config.getProfile().showLinesInSchedulesResults() ? trip.getSecondCompanyID() : "");
                    lineText += (Config.getProfile().showNamesInSchedulesResults()  ? " " + Data.getInstance().getOperatorByID(trip.getSecondOperatorID()).getOperatorName() : "");
                }
            }
            else {
                imgTransbordo.setVisibility(View.GONE);

                // A trip without a transfer and without a single line leaves the text empty.
                if(trip.getSingleLine() != null)
                {
                    lineText += (trip.getSingleLine() != null && Config.getProfile().showLinesInSchedulesResults() ? trip.getSingleLine().getCompanyId() + " " : "");
                    lineText += (Config.getProfile().showNamesInSchedulesResults() ? Data.getInstance().getOperatorByID(trip.getSingleLine().getIdOperator()).getOperatorName() : "");
                }
            }
            tvLines.setText(lineText);

            Utils.print("Getting view for " + trip.getName());

            // Times and duration are filled only for named trips. Unnamed trips show them empty,
            // not what the recycled row showed before.
            if (trip.getName() != null) {
                tvStartTime.setText(trip.getStartTime());
                tvArrivalTime.setText(trip.getEndTime());
                Duration duration = trip.getDuration();
                tvDuration.setText(Utils.getFormatedHourMinute(duration.getHours(), duration.getMinutes()));
            } else {
                tvStartTime.setText("");
                tvArrivalTime.setText("");
                tvDuration.setText("");
            }

            // The listener is set on every call, so a recycled row opens the trip it now shows,
            // not the one it showed before.
            rowView.setOnClickListener(v -> actionTripDetail(trip));

            return rowView;
        }

        /**
         * Stores the trip and whether it belongs to the outbound tab in the activity, then
         * replaces the container with the trip detail on the back stack; a null trip does nothing.
         */
        private void actionTripDetail(Trip trip){
            if (trip != null) {

                activity.setSelectedTrip(trip);
                activity.setIsSelectedTripIda(isTabIdaActive());

                FragmentManager fm = activity.getSupportFragmentManager();
                TripSpineFragment tripSpineFragment = TripSpineFragment.newInstance();
                fm.beginTransaction()
                        .setCustomAnimations(    R.anim.right_enter,
                                R.anim.left_out, R.anim.left_enter, R.anim.right_out)
                        .replace(R.id.main_fragment_container, tripSpineFragment, "TRIP_SPINE_FRAGMENT")
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Resetting here makes the next newly created results screen start on the outbound tab,
        // since the static value would otherwise outlive this fragment.
        activeTab = "";
        super.onDestroy();
    }
}
