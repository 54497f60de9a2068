/*
 * A stop-list tab whose ListView shows an adapter owned by another screen, with a message panel
 * (text, progress bar, not-found image) laid over it. The "fromFragment" argument picks the
 * source: a parent NetworkFragment, a parent PlaceStopFragment, or, for any other value, the
 * NetworkFragment held in its static instance. setupList attaches the source's adapter, and
 * refreshList then shows a "no results" message for an empty adapter or hides the panel. The
 * static instance lets other screens reach the live list, and onDestroyView detaches the kept view
 * so onCreateView can hand it back on the next attach.
 */
package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import pt.beware.buscore.R;
import pt.beware.buscore.utils.Utils;

public class NetworkStopList extends Fragment {

    /**
     * This fragment's own "fromFragment" argument, which decides which branch setupList takes.
     */
    private String fromFragment;
    private static final String FROM = "fromFragment";
    /**
     * Set in onCreateView, at the end of a build or when the built view is handed back, and
     * cleared only in onDestroy.
     */
    public static WeakReference<NetworkStopList> instance;
    private View fragmentView;
    private String previous;
    private ListView list;

    private LinearLayout layoutMessage;
    private ProgressBar progressBar;
    private TextView textMessage;
    private ImageView imgNotFound;

    /**
     * Sets the panel text from a string resource id and toggles the spinner and the not-found
     * image independently; the panel itself always ends up visible. The view fields are set only
     * in onCreateView, so this must not be called before that has run.
     */
    public void changeMessage(int messageID, boolean progressBarVisible, boolean notFoundVisibile){
        textMessage.setText(messageID);
        if(progressBarVisible)
            progressBar.setVisibility(View.VISIBLE);
        else progressBar.setVisibility(View.GONE);
        if(notFoundVisibile)
            imgNotFound.setVisibility(View.VISIBLE);
        else imgNotFound.setVisibility(View.GONE);
        layoutMessage.setVisibility(View.VISIBLE);
    }

    private void hideMessages(){
        layoutMessage.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view this fragment built earlier (the tab is detached and attached again) is
        // returned without inflation and setup, and this fragment is again the registered one.
        if(fragmentView != null) {
            instance = new WeakReference<>(this);
            return fragmentView;
        }

        Utils.print("begin method");
        fragmentView = inflater.inflate(R.layout.near_list, container, false);
        // The fragment must be created with an arguments bundle; when the key is absent getString
        // returns null, which sends setupList to its last branch.
        fromFragment = getArguments().getString(FROM);


        layoutMessage = fragmentView.findViewById(R.id.loading_messsage);
        textMessage = fragmentView.findViewById(R.id.info);
        progressBar = fragmentView.findViewById(R.id.prog);
        imgNotFound = fragmentView.findViewById(R.id.img_not_found);

        list = fragmentView.findViewById(R.id.list);

        // Only the price-operator list starts with the panel hidden; for every other source it
        // stays as inflated until refreshList or changeMessage changes it.
        if(fromFragment != null && fromFragment.equals("PriceOperatorStopList"))
            hideMessages();
        Utils.print("begin setupList");
        setupList();
        Utils.print("finish setupList");

        Utils.print("finish method");

        instance = new WeakReference<>(this);
        return fragmentView;
    }

    public void showSearch(){
        changeMessage(R.string.filtering_wait, true, false);
        layoutMessage.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list's space in the layout while the filtering
        // message shows.
        list.setVisibility(View.INVISIBLE);
    }

    public void hideSearch(){
        // Unlike hideMessages, this uses INVISIBLE, so the panel still takes its space.
        layoutMessage.setVisibility(View.INVISIBLE);
        list.setVisibility(View.VISIBLE);
    }

    /**
     * In the first two branches the parent fragment must really be of the cast type. An adapter is
     * attached only when that parent already has stops; otherwise the list keeps no adapter and
     * later refreshList calls do nothing.
     */
    public void setupList() {
        if (fromFragment != null && fromFragment.equals("NetworkFragment")) {
            Utils.print("fromFragment NetworkFragment");
            NetworkFragment.StopsAdapter mAdapter;

                if (((NetworkFragment) this.getParentFragment()).getAllStops() != null) {
                    Utils.print("begin getStopsAdapter");
                    mAdapter = ((NetworkFragment) this.getParentFragment()).getStopsAdapter();

                    Utils.print("finish getStopsAdapter");

                    list.setAdapter(mAdapter);
                    Utils.print("begin refreshList");
                    refreshList();
                    Utils.print("finish refreshList");
                }
        }
        else if(fromFragment != null && fromFragment.equals("PlaceStopFragment")){
            Utils.print("fromFragment PlaceStopFragment");
            PlaceStopFragment.StopsAdapter mAdapter;

            if (((PlaceStopFragment) this.getParentFragment()).getStopList() != null) {
                Utils.print("begin getStopsAdapter");
                mAdapter = ((PlaceStopFragment) this.getParentFragment()).getStopsAdapter();;

                Utils.print("finish getStopsAdapter");

                list.setAdapter(mAdapter);
                Utils.print("begin refreshList");
                refreshList();
                Utils.print("finish refreshList");
            }
        }
        else {
            // NetworkFragment.instance must be set here. When that fragment has no adapter yet, it
            // is asked to load stops and lines, and this list is left without an adapter for now.
            if (NetworkFragment.instance.get().getStopsAdapter() == null) {
                NetworkFragment.instance.get().loadStopsAndLines();
            }
            else{
                NetworkFragment.StopsAdapter mAdapter = NetworkFragment.instance.get().getStopsAdapter();
                list.setAdapter(mAdapter);
                refreshList();
            }
        }
    }

    /**
     * Does nothing until both the list view and an adapter exist. Example: an adapter with 0 rows
     * shows the "no results" text with the not-found image and no spinner; one with 3 rows hides
     * the panel and makes the list visible.
     */
    public void refreshList() {
        if(list != null && list.getAdapter() != null) {
            if (list.getCount() == 0) {
                changeMessage(R.string.message_no_results, false, true);
            } else {
                hideMessages();
                hideSearch();
            }
        }
    }

    public void setPrevious(String previous){
        this.previous = previous;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Utils.print("NetworkStop onStop");
    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing this leaves no destroyed list for the parent screens to reach.
        instance = null;
    }

    @Override
    public void onDestroyView()
    {
        // The kept view is detached from its parent here, because onCreateView returns the same
        // view, and a view that still has a parent cannot be added to a new container.
        if (fragmentView != null && fragmentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
        }
        super.onDestroyView();
    }
}
