/*
 * Shows the saved favorite trips as a searchable list that can be reordered by dragging and
 * deleted by swiping, and turns a tapped favorite into a search. onCreateView loads the favorites
 * from Data into favoriteList. The adapter, its Filter and the touch callback all read and change
 * favoriteList in place. A row tap stores selectedFavorite and starts network services. loadData
 * reloads the shared objects off the main thread, and loadDataSuccess removes favorites that no
 * longer match. If the chosen favorite survives, showSearch copies its line, origin and
 * destination into the activity and opens SearchFragment.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.NetworkManager;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.data.VersionsManager;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Favorite;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

public class FavoriteListFragment extends Fragment {
    /**
     * Single shared instance handed out by getInstance, so every caller gets the same fragment
     * object.
     */
    private static FavoriteListFragment fragment = null;

    private MainActivity activity;
    private View fragmentView;

    @BindView(R.id.search_container)
    RelativeLayout containerSearch;

    @BindView(R.id.container_no_favorites)
    LinearLayout containerNoFavorites;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.listview_search_title)
    TextView lvsearchTitle;

    @BindView(R.id.search_text)
    EditText searchText;

    @BindView(R.id.search_clear)
    ImageView searchClear;

    private FavoriteRecyclerViewAdapter favoriteRecyclerViewAdapter;

    /**
     * Rows the adapter shows. It is loaded from Data on create and again after pruning, and
     * rewritten in place by the filter, by drags and by swipes.
     */
    private List<Favorite> favoriteList;
    private static String searchedText = "";
    /**
     * Favorite chosen by the last row tap. It is reset to null when there is no internet, and
     * dereferenced by showSearch and loadDataSuccess.
     */
    private Favorite selectedFavorite = null;

    /**
     * Fields initialise in declaration order, so this is already true when simpleCallback is built
     * and START swiping is registered; isItemViewSwipeEnabled reads it afterwards.
     */
    private boolean swipeEnabled = true;
    /**
     * Long-press drag switch, turned off while the search box holds text.
     */
    private boolean moveEnabled = true;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FavoriteListFragment getInstance() {
        if (fragment == null)
            fragment = new FavoriteListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        ButterKnife.bind(this, fragmentView);

        // The cast assumes the host is MainActivity; with no host, null is returned after the
        // layout has already been inflated and bound.
        activity = (MainActivity) getActivity();
        if (activity == null)
            return null;

        // Clears any line, origin and destination left in the activity, so a later showSearch sets
        // only what the tapped favorite carries.
        activity.clearLine();
        activity.clearOrigin();
        activity.clearDestination();

        favoriteList = Data.getInstance().getAllFavorites();

        searchText.addTextChangedListener(searchWatcher);
        searchText.requestFocus();

        searchClear.setOnClickListener(v -> {
            searchText.setText("");
        });
        // INVISIBLE keeps the clear button's space in the search bar until text is typed.
        searchClear.setVisibility(View.INVISIBLE);

        favoriteRecyclerViewAdapter = new FavoriteRecyclerViewAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(favoriteRecyclerViewAdapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // A null or empty list hides the search bar, the title and the list, and shows the
        // empty-state container instead.
        if (favoriteList != null && favoriteList.size() > 0)
            showList();
        else
            showNoFavorites();

        Utils.hideKeyboard(activity);
        return fragmentView;
    }

    /**
     * showList and showNoFavorites set the same four views to opposite visibilities.
     */
    private void showList() {
        containerSearch.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        lvsearchTitle.setVisibility(View.VISIBLE);

        containerNoFavorites.setVisibility(View.GONE);
    }

    private void showNoFavorites() {
        containerSearch.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        lvsearchTitle.setVisibility(View.GONE);

        containerNoFavorites.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.showActionBarWithTitle(getResources().getString(R.string.title_favorites), -1, R.color.white, false);
    }

    /**
     * Resolves the selected favorite's ids into a line, stops and zones, pushes them into the
     * activity, then swaps in SearchFragment; it does nothing when no favorite is selected.
     */
    private void showSearch() {
        OperatorZone originZone = null, destinationZone = null;
        Stop originStop = null, destinationStop = null;

        if (selectedFavorite == null)
            return;

        Line line = Data.getInstance().getLineByCode(selectedFavorite.getIdCompanyLine());
        // A stop id above zero takes priority over the zone id, and the zone then comes from the
        // stop. For example, stopOrigId 12 uses stop 12's zone and ignores idOrig, while
        // stopOrigId 0 with idOrig 3 uses zone 3.
        if (selectedFavorite.getStopOrigId() > 0) {
            originStop = SharedObjects.getInstance().getAllStopsMap().get(selectedFavorite.getStopOrigId());
            originZone = originStop.getZone();
        }
        else if (selectedFavorite.getIdOrig() > 0)
            originZone = SharedObjects.getInstance().getAllZonesMap().get(selectedFavorite.getIdOrig());

        if (selectedFavorite.getStopDestId() > 0) {
            destinationStop = SharedObjects.getInstance().getAllStopsMap().get(selectedFavorite.getStopDestId());
            destinationZone = destinationStop.getZone();
        }
        else if (selectedFavorite.getIdDest() > 0)
            destinationZone = SharedObjects.getInstance().getAllZonesMap().get(selectedFavorite.getIdDest());

        if (line != null)
            activity.setLine(line);
        if (originStop != null) {
            activity.setOriginStop(originStop);
            activity.setOriginZone(originStop.getZone());
        }
        else if (originZone != null)
            activity.setOriginZone(originZone);

        if (destinationStop != null) {
            activity.setDestinationStop(destinationStop);
            activity.setDestinationZone(destinationStop.getZone());
        }
        else if (destinationZone != null)
            activity.setDestinationZone(destinationZone);

        // Closes the processing dialog shown during the tap and the load before the fragment
        // switch.
        activity.dismissProcessingDialog();

        FragmentManager fm = activity.getSupportFragmentManager();
        // Adding to the back stack lets Back return from the search to this list.
        fm.beginTransaction()
            .setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
            .replace(R.id.main_fragment_container, SearchFragment.getInstance(), "SEARCH_FRAGMENT")
            .addToBackStack(null)
            .commit();
    }

    // region <RecyclerView Adapter>

    public class FavoriteRecyclerViewAdapter extends RecyclerView.Adapter<FavoriteRecyclerViewAdapter.ViewHolder> implements Filterable {
        private LayoutInflater mInflater;

        // the inflater is taken from the given context
        FavoriteRecyclerViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_favorite_row, parent, false);

            // Without CICs the row header stays hidden, so each row instead gets a 5 dp bottom
            // margin to keep rows apart.
            if (!Config.getProfile().hasCICs()) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                params.setMargins(0, 0, 0, Utils.dpToPx(5));
                view.setLayoutParams(params);
            }

            return new ViewHolder(view);
        }

        // binds the data to the view in each row
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final Favorite favorite = favoriteList.get(position);

            // Rows are recycled, so texts and visibilities are reset first. This stops a favorite
            // with empty fields from showing a previous row's values.
            holder.tvHeader.setText("");
            holder.tvLine.setText("");
            holder.tvOrigin.setText("");
            holder.tvDestination.setText("");
            holder.viewBackground.setVisibility(View.VISIBLE);
            holder.viewForeground.setVisibility(View.VISIBLE);
            holder.tvHeader.setVisibility(View.GONE);

            if (!Utils.stringIsNullOrEmpty(favorite.getIdCompanyLine()))
                holder.tvLine.setText(favorite.getIdCompanyLine());
            if (!Utils.stringIsNullOrEmpty(favorite.getOriginDescr()))
                holder.tvOrigin.setText(favorite.getOriginDescr());
            if (!Utils.stringIsNullOrEmpty(favorite.getDestinationDescr()))
                holder.tvDestination.setText(favorite.getDestinationDescr());

            if (!Utils.stringIsNullOrEmpty(favorite.getCicDescr())) {
                holder.tvHeader.setText(favorite.getCicDescr());
            }

            // The header is visible only for CIC profiles; otherwise it stays GONE, even when a
            // CIC description was set.
            if (Config.getProfile().hasCICs()) {
                holder.tvHeader.setVisibility(View.VISIBLE);
            }

            holder.itemView.setVisibility(View.VISIBLE);
            // The tap records the favorite, then either switches to the favorite's CIC or starts
            // the services directly. Both paths first show the processing dialog.
            holder.itemView.setOnClickListener(v -> {
                boolean hasSignificantChange = false;

                selectedFavorite = favorite;

                // Without internet the tap is cancelled and selectedFavorite is cleared, so no
                // later step sees it.
                if (!Utils.isInternetAvailable()) {
                    activity.showAlertToast(getResources().getString(R.string.main_search_no_internet), Toast.LENGTH_SHORT);
                    selectedFavorite = null;
                    return;
                }

                activity.showProcessingDialog();

                // The favorite counts as a significant change only in a CIC profile, with a
                // current CIC stored, whose id differs from the favorite's CIC id.
                if (Config.getProfile().hasCICs()) {
                    if (SPManager.getCurrentCIC() != null) {
                        if (favorite.getCicID() != SPManager.getCurrentCIC().getId()) {
                            hasSignificantChange = true;

                            CIC selectedCIC = null;
                            // The loop runs over a new ArrayList built from the CIC list, so
                            // changes to the source list during the loop cannot disturb it.
                            for (CIC cic : new ArrayList<>(VersionsManager.getCICs())) {
                                if (cic.getId() == favorite.getCicID()) {
                                    selectedCIC = cic;
                                    break;
                                }
                            }

                            // If the favorite's CIC is not among the known ones, neither call
                            // runs, so nothing will load and the processing dialog is dismissed.
                            if (selectedCIC != null)
                                NetworkManager.getInstance(activity.getBusServices()).selectedCIC(selectedCIC, activity);
                            else
                                activity.dismissProcessingDialog();
                        }
                    }
                }

                // The services start here only when no CIC switch was attempted, so they never run
                // alongside selectedCIC.
                if (!hasSignificantChange)
                    NetworkManager.getInstance(activity.getBusServices()).startServices(activity);
            });
        }

        // total number of rows
        @Override
        public int getItemCount() {
            // Reads favoriteList itself, so the count follows the current filter, drag and swipe
            // state.
            return favoriteList.size();
        }

        // stores and recycles views as they are scrolled off screen
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvHeader;
            TextView tvLine;
            TextView tvOrigin;
            TextView tvDestination;
            RelativeLayout viewBackground, viewForeground;

            ViewHolder(View itemView) {
                super(itemView);
                tvHeader = itemView.findViewById(R.id.row_header);
                tvLine = itemView.findViewById(R.id.row_line_code);
                tvOrigin = itemView.findViewById(R.id.row_origin);
                tvDestination = itemView.findViewById(R.id.row_destination);
                viewBackground = itemView.findViewById(R.id.view_background);
                viewForeground = itemView.findViewById(R.id.view_foreground);
            }
        }

        // convenience method for getting data at click position
        Favorite getItem(int id) {
            return favoriteList.get(id);
        }

        @Override
        public Filter getFilter() {
            // Android runs performFiltering on a worker thread and publishResults on the UI
            // thread, so the list is changed only on the UI thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<Favorite> filteredResultsData = getFilteredResults(constraint);
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredResultsData;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence searchConstraint, FilterResults results) {
                    // favoriteList is emptied and refilled in place rather than replaced, so the
                    // adapter and touch callback keep the same list object.
                    favoriteList.clear();
                    favoriteList.addAll((List<Favorite>) results.values);
                    notifyDataSetChanged();
                }

                // Keeps the favorites whose normalized text contains the normalized search text
                private List<Favorite> getFilteredResults(CharSequence searchConstraint) {
                    Utils.print("Performing Filtering in Favorites");
                    List<Favorite> filteredResults = new ArrayList<>();
                    // Each pass starts from all stored favorites rather than the current rows, so
                    // deleting characters widens the results again.
                    List<Favorite> favoriteResults = Data.getInstance().getAllFavorites();

                    String normalizedSearchConstraint = Utils.getNormalizedString(searchConstraint.toString());
                    for (int i = 0; i < favoriteResults.size(); i++) {
                        Favorite favoriteResult = favoriteResults.get(i);
                        if (Utils.getNormalizedString(favoriteResult.toString()).contains(normalizedSearchConstraint))
                            filteredResults.add(favoriteResult);
                    }

                    Utils.print("Filtering in Favorites Finished !");
                    return filteredResults;
                }
            };
        }
    }

    // endregion

    // region <TextWatcher>

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (favoriteList == null)
                return;

            if (searchClear == null)
                searchClear = fragmentView.findViewById(R.id.search_clear);
            // Typing hides the title and turns off dragging, so onMove, which passes favoriteList
            // to saveFavorites, is never given a filtered subset.
            if (s.length() > 0) {
                searchClear.setVisibility(View.VISIBLE);
                lvsearchTitle.setVisibility(View.GONE);
                moveEnabled = false;
            }
            else {
                searchClear.setVisibility(View.INVISIBLE);
                lvsearchTitle.setVisibility(View.VISIBLE);
                moveEnabled = true;
            }
            searchedText = s.toString();
            if (favoriteRecyclerViewAdapter != null)
                favoriteRecyclerViewAdapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    // endregion

    // region <Swipe and drag>

    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipeEnabled ? ItemTouchHelper.START : 0) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning true with no adapter reports the move as done without touching the list.
            if (recyclerView.getAdapter() == null)
                return true;

            int source = viewHolder.getAdapterPosition();
            int destination = target.getAdapterPosition();

            Log.d("FavoriteListFragment", "From Position: " + source + " To Position: " + destination);

            // Adjacent swaps shift the items between the two positions by one. For example, moving
            // 1 to 3 swaps 1↔2 and then 2↔3, so the dragged item ends at 3 and the old items 2 and
            // 3 move up to 1 and 2.
            if (source < destination) {
                for (int i = source; i < destination; i++)
                    Collections.swap(favoriteList, i, i + 1);
            }
            else {
                for (int i = source; i > destination; i--)
                    Collections.swap(favoriteList, i, i - 1);
            }

            // ItemTouchHelper calls onMove for each step of a drag, so the order is saved after
            // every step, not just on release.
            Data.getInstance().saveFavorites(favoriteList);
            recyclerView.getAdapter().notifyItemMoved(source, destination);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Returns early while a swipe is already being handled or when there is no adapter.
            if (!swipeEnabled || recyclerView.getAdapter() == null)
                return;

            swipeEnabled = false;

            // The favorite is deleted from storage before it is removed from the list, with both
            // taken at the same adapter position.
            Favorite favorite = favoriteList.get(viewHolder.getAdapterPosition());
            Data.getInstance().deleteFavorite(favorite);

            favoriteList.remove(viewHolder.getAdapterPosition());
            recyclerView.getAdapter().notifyItemRemoved(viewHolder.getAdapterPosition());
            recyclerView.getAdapter().notifyItemRangeChanged(viewHolder.getAdapterPosition(), favoriteList.size());

            swipeEnabled = true;

            // The empty state is checked against storage, not favoriteList, so it appears only
            // when no favorites remain at all.
            if (Data.getInstance().getAllFavorites().size() == 0)
                showNoFavorites();
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs when a drag or swipe ends and undoes onSelectedChanged's drag styling: a white
            // foreground with the background visible again.
            FavoriteRecyclerViewAdapter.ViewHolder holder = (FavoriteRecyclerViewAdapter.ViewHolder) viewHolder;

            holder.viewForeground.setBackgroundResource(R.drawable.selector_bar_white);
            holder.viewBackground.setVisibility(View.VISIBLE);

            getDefaultUIUtil().clearView(holder.viewForeground);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // A drag greys the foreground and hides the background. A swipe hands only the
            // foreground to the default UI helper, which moves it over the background.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                FavoriteRecyclerViewAdapter.ViewHolder holder = (FavoriteRecyclerViewAdapter.ViewHolder) viewHolder;

                holder.viewForeground.setBackgroundResource(R.color.light_grey);
                holder.viewBackground.setVisibility(View.GONE);
            }
            else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder != null) {
                RelativeLayout foregroundView = ((FavoriteRecyclerViewAdapter.ViewHolder) viewHolder).viewForeground;
                getDefaultUIUtil().onSelected(foregroundView);
            }
        }

        @Override
        public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder != null) {
                RelativeLayout foregroundView = ((FavoriteRecyclerViewAdapter.ViewHolder) viewHolder).viewForeground;
                getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
            }
            else
                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // During a swipe only the foreground is drawn offset, which uncovers the background
            // behind it; drags fall back to the default drawing of the whole row.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                RelativeLayout foregroundView = ((FavoriteRecyclerViewAdapter.ViewHolder) viewHolder).viewForeground;
                getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
            }
            else
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        // Read by ItemTouchHelper when a long press starts, so a change to moveEnabled applies to
        // the next drag.
        @Override
        public boolean isLongPressDragEnabled() {
            return moveEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipeEnabled;
        }
    };



    // endregion

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching the adapter releases the recycler's link to it along with the destroyed view.
        Utils.hideKeyboard(activity);
        recyclerView.setAdapter(null);
        // The watcher is removed before the text is cleared, so clearing the text does not run
        // onTextChanged or start a new filter.
        searchText.removeTextChangedListener(searchWatcher);
        searchText.setText("");
    }

    // region <Loading>

    public void loadData() {
        // subscribeOn runs the loading on the io scheduler, and observeOn delivers success or
        // error on the main thread where the views and toasts are touched.
        loadAllObjects()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(
                this::loadDataSuccess,
                e -> loadDataError());
    }

    private Completable loadAllObjects() {
        // Wraps the synchronous loadAllObjects call in a Completable. An exception becomes
        // onError, and the early return keeps onComplete from also firing.
        return new Completable() {
            @Override
            protected void subscribeActual(CompletableObserver emitter) {
                try {
                    SharedObjects.getInstance().loadAllObjects(activity);
                } catch (Exception e) {
                    emitter.onError(e);
                    return;
                }

                Utils.print("CIC DB objects loaded");
                emitter.onComplete();
            }
        };
    }

    private void loadDataSuccess() {
        // The CIC id is used only in CIC profiles with a positive id, otherwise -1. For example,
        // hasCICs with cicID 4 gives 4, and no CICs gives -1. This expects selectedFavorite to be
        // set by a row tap.
        int cicID = (Config.getProfile().hasCICs() && selectedFavorite.getCicID() > 0) ? selectedFavorite.getCicID() : -1;

        // Favorites that no longer match the loaded data are deleted. If any were deleted, the
        // list is reloaded from storage and shown again.
        List<Favorite> removedFavorites = Data.getInstance().checkAndDeleteFavorites(cicID);
        if (removedFavorites.size() > 0) {
            favoriteList = Data.getInstance().getAllFavorites();
            favoriteRecyclerViewAdapter.notifyDataSetChanged();
        }

        // The chosen favorite goes on to the search only if it is still stored after pruning;
        // otherwise an alert replaces the search.
        if (Data.getInstance().isFavorite(selectedFavorite.getIdOrig(), selectedFavorite.getIdDest(), selectedFavorite.getStopOrigId(), selectedFavorite.getStopDestId(), selectedFavorite.getIdCompanyLine(), cicID)) {
            // After a pruning the user is told that favorites were removed. The processing dialog
            // is shown again because showSearch dismisses it.
            if (removedFavorites.size() > 0) {
                activity.showInfoToast(getString(R.string.warning_favorites_were_removed));
                activity.showProcessingDialog();
            }
            showSearch();
        }
        else {
            activity.showAlertToast(getString(R.string.warning_favorite_was_removed));
        }
    }

    private void loadDataError() {
        activity.showErrorToast(getString(R.string.message_error_downloading));
    }

    // endregion

}
