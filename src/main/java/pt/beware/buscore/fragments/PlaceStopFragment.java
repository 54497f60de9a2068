/*
 * Shows the stops near a chosen place in two tabs, a list (NetworkStopList) and a map
 * (NetworkMapFragment), and hands the stop the user picks back to the activity as origin or
 * destination. Each tab receives "fromFragment" set to TAG. The list tab then asks this fragment,
 * as its parent, for stopList and the shared StopsAdapter. Tapping a row calls selectedStop, which
 * sets the stop and pops two back-stack entries. A TabLayout switches the TabHost between the
 * tabs, and tapping the place bar re-centres the map while the map tab is current.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.TabManager;

public class PlaceStopFragment extends Fragment {

    private MainActivity activity;
    private View fragmentView;
    private Place place;
    private boolean isOrigin;
    /**
     * Comes from the constructor or, for a recreated fragment, from the arguments. The adapter
     * reads it on every call.
     */
    private List<Stop> stopList;

    private TabLayout tabLayout;
    private LinearLayout placeContainer;
    private TextView placeTextview;
    private TabHost mTabHost;

    /**
     * Also the "fromFragment" value that NetworkStopList checks to use this fragment's adapter.
     */
    private static String TAG = "PlaceStopFragment";

    private PlaceStopFragment.StopsAdapter stopsAdapter;

    /**
     * For the system, which recreates the fragment with this constructor and its arguments.
     */
    public PlaceStopFragment(){
    }

    /**
     * Place, isOrigin and stopList are held in these fields and, for a recreated fragment, in the
     * arguments bundle (the place by its name).
     */
    public PlaceStopFragment(Place place, boolean isOrigin, List<Stop> stopList){
        this.place = place;
        this.isOrigin = isOrigin;
        this.stopList = stopList;

        Bundle args = new Bundle();
        args.putString("placeName", place != null ? place.getName() : null);
        args.putBoolean("isOrigin", isOrigin);
        // stopList must not be null, because it is copied into the list stored in the bundle.
        args.putParcelableArrayList("stopList", new ArrayList<>(stopList));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment reads back what the constructor kept in the arguments.
        if (stopList == null && getArguments() != null) {
            isOrigin = getArguments().getBoolean("isOrigin");
            stopList = getArguments().getParcelableArrayList("stopList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_place_stop, container, false);
        ButterKnife.bind(this, fragmentView);

        activity = (MainActivity) getActivity();
        if(activity == null) return null;

        activity.showActionBarWithTitle(getResources().getString(R.string.title_search), -1,
                R.color.white, false);

        initViews();
        setupListeners();
        setPlaceText();

        // The TabHost must be set up before tabs are added to it.
        mTabHost.setup();

        Bundle b = new Bundle();
        b.putString("fromFragment", TAG);
        TabManager mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);

        //criacao das tabs
        mTabManager.addTab(mTabHost.newTabSpec("list").setIndicator(prepareTabView(activity,
                R.drawable.search_icon_item)), NetworkStopList.class, b);

        mTabManager.addTab(mTabHost.newTabSpec("map").setIndicator(prepareTabView(activity,
                R.drawable.search_icon_item)), NetworkMapFragment.class, b);

        // Opens on the list tab.
        changeToList();

        return fragmentView;
    }

    private void initViews(){
        tabLayout = fragmentView.findViewById(R.id.tabLayout);
        mTabHost = fragmentView.findViewById(android.R.id.tabhost);
        placeContainer = fragmentView.findViewById(R.id.container_place);
        placeTextview = fragmentView.findViewById(R.id.tv_place);
    }

    private void setupListeners(){

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are matched by their content description, and a switch happens only when
                // the TabHost is not already on that tab.
                if(tab.getContentDescription().equals("list")){
                    if(!mTabHost.getCurrentTabTag().equals("list")) changeToList();
                }
                else if(tab.getContentDescription().equals("map")){
                    if(!mTabHost.getCurrentTabTag().equals("map")) changeToMap();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        placeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-centres only when the map tab is current and a map fragment is registered.
                if(mTabHost.getCurrentTabTag().equals("map") && NetworkMapFragment.instance != null)
                    NetworkMapFragment.instance.get().centerMapWithStops();
            }
        });
    }

    private void setPlaceText(){
        // Uses the place's name first, then the name kept in the arguments; with neither, the text
        // view is hidden.
        if(place != null) placeTextview.setText(place.getName());
        else if(getArguments() != null && getArguments().getString("placeName") != null) placeTextview.setText(getArguments().getString("placeName"));
        else placeTextview.setVisibility(View.GONE);
    }

    private void changeToList(){
        mTabHost.setCurrentTabByTag("list");
    }

    private void changeToMap(){
        mTabHost.setCurrentTabByTag("map");
    }

    private View prepareTabView(Context context, int icon) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_layout, null);
        ImageView iv = view.findViewById(R.id.icon);
        iv.setImageResource(icon);

        return view;
    }

    public List<Stop> getStopList(){
        return stopList;
    }

    /**
     * A null stop is ignored. Otherwise isOrigin decides which activity setter gets the stop, and
     * then two entries are popped from the activity's back stack.
     */
    public void selectedStop(Stop stop){
        if(stop == null) return;

        if(isOrigin) activity.setOrigin(stop);
        else activity.setDestination(stop);

        activity.getSupportFragmentManager().popBackStack();
        activity.getSupportFragmentManager().popBackStack();
    }

    public PlaceStopFragment.StopsAdapter getStopsAdapter() {
        // Created on first request and then shared, so every caller gets the same adapter over
        // stopList.
        if (stopsAdapter == null) stopsAdapter = new PlaceStopFragment.StopsAdapter();

        return stopsAdapter;
    }

    public class StopsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public StopsAdapter() {
            // The inflater is set only once activity is known, so the adapter has to be created
            // after onCreateView for getView to inflate rows.
            if (activity != null)
                mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // stopList must be non-null for the count and for every row lookup.
            return getStopList().size();
        }

        public Stop getItem(int position) {
            return getStopList().get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View rowView, ViewGroup parent) {
            Stop stop = getStopList().get(position);
            String stopName = stop.toString();
            double distance = stop.getDistance();

            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.item_listview_row, null);
            }

            TextView distanceTextView = rowView.findViewById(R.id.row_distance);
            distanceTextView.setVisibility(View.GONE);
            distanceTextView.setVisibility(View.VISIBLE);
            String distanceString;
            // Distances over 1000 are shown in km with one decimal, others in m padded to three
            // digits. Example: 1530 gives "1.5 km", 85 gives "085 m", and 1000 stays "1000 m".
            if (distance > 1000) {
                DecimalFormat df = new DecimalFormat("#0.0");
                distanceString = df.format(distance / 1000) + " km";
            } else {
                DecimalFormat df = new DecimalFormat("000");
                distanceString = df.format(distance) + " m";
            }

            distanceTextView.setText(distanceString);

            TextView lineCodeTextView = rowView.findViewById(R.id.row_line_code);
            TextView textView = rowView.findViewById(R.id.row_text);
            lineCodeTextView.setVisibility(View.GONE);
            textView.setText(stopName);

            rowView.setOnClickListener(view -> {
                // The tapped row stops being clickable first, so a second tap on it does not reach
                // selectedStop again.
                view.setClickable(false);
                selectedStop(stop);
            });

            return rowView;
        }
    }
}
