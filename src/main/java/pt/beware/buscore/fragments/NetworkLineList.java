/*
 * Shows the network's lines in a list whose adapter is supplied by NetworkFragment, with a message
 * panel (text, progress bar, not-found image) that covers the list while filtering or when nothing
 * matches. The inflated view is cached, so the fragment can be detached and attached again. A
 * static weak reference exposes the live fragment so other code can call refreshCICInfo,
 * refreshList, showSearch and hideSearch. Those calls need onCreateView to have run first, because
 * the views are only looked up there.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.beware.buscore.R;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;

public class NetworkLineList extends Fragment {
    /**
     * Set on each onCreateView and cleared in onDestroy, so callers must check both the field and
     * get() for null.
     */
    public static WeakReference<NetworkLineList> instance;
    private List<Line> myLines;

    private TextView textMessage;
    private ImageView imgNotFound;
    private ProgressBar progressBar;
    public LinearLayout layoutMessage;

    private View fragmentView;

    private ListView list;

    /**
     * Key in the arguments bundle whose value is stored in fromFragment.
     */
    private static final String FROM = "fromFragment";

    /**
     * Static, so every instance shares the value read by the most recent onCreateView.
     */
    private static String fromFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view this fragment built earlier (the tab is detached and attached again) is
        // returned without inflating again, and this fragment is again the one NetworkFragment
        // reaches through the static reference.
        if (this.fragmentView != null) {
            NetworkLineList.instance = new WeakReference<>(this);
            return this.fragmentView;
        }
        this.fragmentView = inflater.inflate(R.layout.near_list, container, false);

        // The fragment must be created with an arguments bundle, since getArguments() is
        // dereferenced without a check.
        fromFragment = getArguments().getString(FROM);
        list = this.fragmentView.findViewById(R.id.list);
        layoutMessage = this.fragmentView.findViewById(R.id.loading_messsage);
        textMessage = this.fragmentView.findViewById(R.id.info);
        progressBar = this.fragmentView.findViewById(R.id.prog);
        imgNotFound = this.fragmentView.findViewById(R.id.img_not_found);
        // The panel starts hidden, so the list stays visible until a refresh or search sets a
        // state.
        layoutMessage.setVisibility(View.GONE);

        this.myLines = new ArrayList<>(SharedObjects.getInstance().getAllLines());
        // NetworkFragment.instance must already hold a live fragment here, because get() is used
        // without a null check.
        list.setAdapter(NetworkFragment.instance.get().getLinesAdapter());

        NetworkLineList.instance = new WeakReference<>(this);
        return this.fragmentView;
    }

    /**
     * Copies the shared lines again and sets NetworkFragment's adapter once more, which makes the
     * ListView reload its rows.
     */
    public void refreshCICInfo() {
        this.myLines = new ArrayList<>(SharedObjects.getInstance().getAllLines());
        // Lines are only sorted for operator 65
        if (Config.getProfile().getOperatorID() == 65) {
            Collections.sort(this.myLines);
        }
        list.setAdapter(NetworkFragment.instance.get().getLinesAdapter());
    }

    /**
     * Chooses the view state from the adapter's row count: 0 rows shows the no-results text with
     * the image and no spinner, while 3 rows hides the panel and shows the list. It does nothing
     * before onCreateView, while list is still null.
     */
    public void refreshList() {
        if (list != null && list.getAdapter() != null) {
            // When there are no results
            if (list.getCount() == 0) {
                changeMessage(R.string.message_no_results, false, true);
            } else {
                this.hideMessages();
                this.hideSearch();
            }
        }

    }

    /**
     * Runs the same check as refreshList, so returning to this screen shows the correct empty or
     * filled state.
     */
    public void onResume() {
        super.onResume();
        if (list != null && list.getAdapter() != null) {
            // When there are no results
            if (list.getCount() == 0) {
                changeMessage(R.string.message_no_results, false, true);
            } else {
                this.hideMessages();
                this.hideSearch();
            }
        }
    }

    /**
     * Shows the waiting text with the spinner while a filter runs; hideSearch or refreshList
     * switches back.
     */
    public void showSearch() {
        changeMessage(R.string.filtering_wait, true, false);
        layoutMessage.setVisibility(View.VISIBLE);
        list.setVisibility(View.INVISIBLE);
    }

    /**
     * The spinner and the image are toggled separately. The panel is always shown, and the list
     * becomes INVISIBLE, so it keeps its layout space.
     */
    public void changeMessage(int resource, boolean showProgressBar, boolean showImgNotFound) {
        textMessage.setText(resource);
        if (showProgressBar) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        if (showImgNotFound) {
            imgNotFound.setVisibility(View.VISIBLE);
        } else {
            imgNotFound.setVisibility(View.GONE);
        }
        layoutMessage.setVisibility(View.VISIBLE);
        layoutMessage.setVisibility(View.VISIBLE);
        list.setVisibility(View.INVISIBLE);
    }

    private void hideMessages() {
        // GONE takes the panel out of the layout, unlike hideSearch, which uses INVISIBLE and
        // keeps its space.
        layoutMessage.setVisibility(View.GONE);
    }

    public void hideSearch() {
        layoutMessage.setVisibility(View.INVISIBLE);
        list.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Holders of the static reference then see null rather than a destroyed fragment.
        NetworkLineList.instance = null;
    }

    @Override
    public void onDestroyView() {
        // Removes this view from its parent, so the cached view can be attached again on the
        // next onCreateView without already having a parent.
        if (this.fragmentView != null && this.fragmentView.getParent() instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) this.fragmentView.getParent();
            parentViewGroup.removeView(this.fragmentView);
        }

        super.onDestroyView();
    }
}
