/*
 * Stop-list tab of the line screen, a child fragment of LineFragment with its views bound by
 * ButterKnife. A header shows the line code, the first and last stop and, if the profile allows,
 * their zones. A table lists the stops between them. Both parts read the parent's current stop
 * list, and LineFragment refreshes them through the static weak reference after a direction
 * change. Tapping the origin header or a table row starts the parent's schedule search or opens
 * the next-stops screen; the destination header has no listener.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.List;

import pt.beware.buscore.R;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.profiles.Config;

public class LineSpine extends Fragment {

    /**
     * Holds one row for each intermediate stop; calculateSpine clears it before refilling.
     */
    @BindView(R.id.table)
    TableLayout table;

    /**
     * Set in onCreateView and cleared in onDestroy; LineFragment checks it before calling
     * fillTripInfo and calculateSpine.
     */
    public static WeakReference<LineSpine> instance = null;

    private View fragmentView;
    private LineFragment parentFragment;

    @BindView(R.id.line_tv)
    TextView lineTextView;
    @BindView(R.id.origin_tv)
    TextView originTextView;
    @BindView(R.id.destination_tv)
    TextView destinationTextView;
    @BindView(R.id.origin_zone_tv)
    TextView originZoneTextView;
    @BindView(R.id.destination_zone_tv)
    TextView destinationZoneTextView;
    @BindView(R.id.container_line)
    RelativeLayout containerLine;
    @BindView(R.id.container_origin)
    RelativeLayout containerOrigin;
    @BindView(R.id.container_destination)
    RelativeLayout containerDestination;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Returns the view this fragment built earlier (the tab is detached and attached again)
        // without binding it again; this fragment is again the one LineFragment refreshes.
        if (fragmentView != null) { //If a view already exists restore its reference
            instance = new WeakReference<>(this);
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_line_spine, container, false);
        // Binding happens before the parent check, so the view fields are set even when there is
        // no parent.
        ButterKnife.bind(this, fragmentView);
        if ((parentFragment = (LineFragment) getParentFragment()) == null)
            return fragmentView;

        // Each calculateSpine call clears the table first, so the second call replaces the first
        // one's rows and the table ends with one set of rows.
        calculateSpine();
        fillTripInfo();
        calculateSpine();

        instance = new WeakReference<>(this);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onDestroyView() {
        // A View can have only one parent, so the cached view is detached so it can be returned
        // again on the next onCreateView.
        if (fragmentView != null && fragmentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
        }
        super.onDestroyView();
    }

    /**
     * Reads the parent's current line and stops, so it has to run after the parent has set
     * lineStops for the shown direction.
     */
    public void fillTripInfo() {
        if (parentFragment.getLine() != null) {
            containerLine.setVisibility(View.VISIBLE);
            lineTextView.setText(parentFragment.getLine().getCompanyId());
        }
        else
            containerLine.setVisibility(View.GONE);

        Stop firstStop = null, lastStop = null;
        final List<Stop> lineStops = parentFragment.getLineStops();
        // The header needs at least two stops; with one stop or none both end containers are
        // hidden, and calculateSpine draws no rows either.
        if (lineStops.size() > 1) {
            firstStop = lineStops.get(0);
            lastStop = lineStops.get(lineStops.size() - 1);
            containerOrigin.setVisibility(View.VISIBLE);
            originTextView.setText(lineStops.get(0).getDisplayName());
            // The listener captures this call's stop list; after a direction switch LineFragment
            // calls fillTripInfo again, which sets a new listener over the new list.
            containerOrigin.setOnClickListener(view -> {
                view.setClickable(false);
                if (parentFragment.isFromSearch()) {
                    parentFragment.setOriginZone(lineStops.get(0));
                    parentFragment.setDestinationZone(lineStops.get(lineStops.size() - 1));
                    parentFragment.startGetSchedulesTask();
                } else {
                    parentFragment.goToNextStopsFragment(lineStops.get(0));
                }
                view.setClickable(true);
            });
            containerDestination.setVisibility(View.VISIBLE);
            destinationTextView.setText(lineStops.get(lineStops.size() - 1).getDisplayName());
        }
        else {
            containerOrigin.setVisibility(View.GONE);
            containerDestination.setVisibility(View.GONE);
        }

        // Zone labels appear only when the profile allows them and both end stops have zones;
        // there is no else branch, so otherwise they keep the visibility they already had.
        if (Config.getProfile().showZoneInSpine() && firstStop != null && lastStop != null && firstStop.getZone() != null && lastStop.getZone() != null) {
            originZoneTextView.setVisibility(View.VISIBLE);
            destinationZoneTextView.setVisibility(View.VISIBLE);
            originZoneTextView.setText(firstStop.getZone().getName());
            destinationZoneTextView.setText(lastStop.getZone().getName());
        }
    }

    /**
     * Numbers stops from 1 and passes the total so createTableRow can skip both ends; five stops
     * give rows for positions 2, 3 and 4.
     */
    public void calculateSpine() {
        final List<Stop> lineStops = parentFragment.getLineStops();
        final int lineStopsSize = lineStops.size();

        table.removeAllViews();
        int count = 1;
        for (Stop p : lineStops) {
            createTableRow(p, count++, lineStopsSize);
        }
    }

    private void createTableRow(final Stop stop, final int position, final int lineSize) {
        // first and last stops are shown in the trip header, not in the table
        if (position == 1 || position == lineSize)
            return;

        final View tableSplitter = new View(getActivity());
        final LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.spine_row, null);

        final TextView tvStop = v.findViewById(R.id.spine_stop);
        final TextView tvZone = v.findViewById(R.id.spine_stop_zone);
        final TextView tvHour = v.findViewById(R.id.spine_hour);

        final RelativeLayout rlNoOverflow = v.findViewById(R.id.container_spine_image_no_overflow);
        final RelativeLayout rlOverflowStart = v.findViewById(R.id.container_spine_image_overflow_start);
        final RelativeLayout rlOverflowEnd = v.findViewById(R.id.container_spine_image_overflow_end);

        // After these steps only the no-overflow spine image is visible in each row.
        rlNoOverflow.setVisibility(View.GONE);
        rlOverflowStart.setVisibility(View.GONE);
        rlOverflowEnd.setVisibility(View.GONE);

        rlNoOverflow.setVisibility(View.VISIBLE);

        // A null stop, which switchToReturnTrip adds for an id missing from the shared stops map,
        // shows an empty name.
        tvStop.setText(stop == null ? "" : stop.getStopName());

        if (Config.getProfile().showZoneInSpine() && stop != null && stop.getZone() != null) {
            tvZone.setVisibility(View.VISIBLE);
            tvZone.setText(stop.getZone().getName());
        }
        else
            tvZone.setVisibility(View.GONE);

        // In the search flow the zones run from this row's stop to the last stop of the parent's
        // current list; otherwise the next-stops screen opens for this stop.
        v.setOnClickListener(view -> {
            view.setClickable(false);
            if (parentFragment.isFromSearch()) {
                final List<Stop> lineStops = parentFragment.getLineStops();
                parentFragment.setOriginZone(stop);
                parentFragment.setDestinationZone(lineStops.get(lineStops.size() - 1));
                parentFragment.startGetSchedulesTask();
            }
            else {
                parentFragment.goToNextStopsFragment(stop);
            }
            view.setClickable(true);
        });

        // Rows are appended in list order, so the table follows the stop order.
        table.addView(v);
    }
}
