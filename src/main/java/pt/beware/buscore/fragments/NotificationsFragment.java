/*
 * Lists the hosting activity's notifications in a RecyclerView and lets the user swipe a row
 * toward the start edge to deactivate it. onCreateView copies the activity's notifications into
 * notificationList, which both the adapter and the swipe callback read. A swipe marks that
 * notification inactive through Data, removes it from the list and notifies the adapter; the
 * empty-state container is shown whenever the list runs out. The swipe callback moves only each
 * row's foreground view, so the background view stays in place behind it.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

public class NotificationsFragment extends Fragment {

    /**
     * The one object that getInstance creates on first use and hands back after that.
     */
    private static NotificationsFragment fragment;
    private View fragmentView;
    private MainActivity activity;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.container_empty_notifications)
    RelativeLayout containerEmptyNotifications;

    @BindView(R.id.tv_notification_title)
    TextView tvTitle;

    private List<BNotification> notificationList;
    private List<BNotification> notificationsToBeDeleted;
    /**
     * Declared before simpleCallback, so it is already true when the callback's constructor
     * arguments are evaluated and the swipe direction becomes START. onSwiped sets it to false
     * while it handles a swipe and back to true at the end.
     */
    private boolean swipeEnabled = true;

    /**
     * No drag directions (0) and, with swipeEnabled true, swiping only toward the start edge.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0,
            swipeEnabled ? ItemTouchHelper.START:0) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Never reached by a drag, since no drag directions are given and long-press dragging
            // is off.
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }


        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipeEnabled;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            if(swipeEnabled){
                // No adapter means nothing to remove.
                if(recyclerView.getAdapter() == null) return;
                swipeEnabled = false;

                // The notification is looked up and deactivated before it is removed, because the
                // adapter position points into notificationList only while the row is still there.
                BNotification notification = notificationList.get(viewHolder.getAdapterPosition());
                Data.getInstance().setNotificationActive(notification, false);

                notificationList.remove(viewHolder.getAdapterPosition());
                recyclerView.getAdapter().notifyItemRemoved(viewHolder.getAdapterPosition());
                // Rebinds the rows from the removed position onward. Example: removing row 2 of 5
                // leaves 4 items, and the range starting at 2 is redrawn.
                recyclerView.getAdapter().notifyItemRangeChanged(viewHolder.getAdapterPosition(), notificationList.size());

                if(notificationList.size() > 0){
                    containerEmptyNotifications.setVisibility(View.GONE);
                }
                else containerEmptyNotifications.setVisibility(View.VISIBLE);

                swipeEnabled = true;
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs when a swipe ends or is cancelled: the background is made visible and the
            // default helper resets the foreground's translation.
            final View foregroundView = ((NotificationsRecyclerViewAdapter.ViewHolder) viewHolder).viewForeground;
            NotificationsRecyclerViewAdapter.ViewHolder holder = ((NotificationsRecyclerViewAdapter.ViewHolder) viewHolder);
            holder.viewBackground.setVisibility(View.VISIBLE);
            getDefaultUIUtil().clearView(foregroundView);
        }


        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // When a swipe starts, only the foreground view is handed to the helper, so the
            // background is not selected with it.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                if (viewHolder != null) {
                    View view = ((NotificationsRecyclerViewAdapter.ViewHolder) viewHolder).viewForeground;
                    getDefaultUIUtil().onSelected(view);
                }
            }
        }

        @Override
        public void onChildDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // During a swipe the helper draws the foreground shifted by dX. Any other state goes
            // to the default drawing.
            if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder != null) {
                getDefaultUIUtil().onDrawOver(canvas, recyclerView, ((NotificationsRecyclerViewAdapter.ViewHolder) viewHolder).viewForeground, dX, dY, actionState, isCurrentlyActive);
            }
            else
                super.onChildDrawOver(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {

            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Here the foreground is also the only view translated by dX, which leaves the
                // background visible beneath the moving row.
                getDefaultUIUtil().onDraw(canvas, recyclerView, ((NotificationsRecyclerViewAdapter.ViewHolder) viewHolder).viewForeground, dX, dY, actionState, isCurrentlyActive);
            }
            else
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    /**
     * Lazily creates the one shared fragment.
     */
    public static NotificationsFragment getInstance(){
        if(fragment==null)
            fragment = new NotificationsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_notifications, container, false);
        ButterKnife.bind(this, fragmentView);

        activity = ((MainActivity) getActivity());
        // Without a MainActivity host no view is returned.
        if(activity == null) return null;

        tvTitle.setText(Config.getProfile().getNotificationWelcomeMessage());
        notificationsToBeDeleted = new ArrayList<>();
        // A new list, so removals by swiping change only this copy and not the activity's list.
        notificationList = new ArrayList<>(activity.getAllNotifications());
        if(notificationList.size() > 0){
            containerEmptyNotifications.setVisibility(View.GONE);
        }
        else containerEmptyNotifications.setVisibility(View.VISIBLE);
        // The adapter is an inner class and reads notificationList directly, so it sees every
        // removal made by the swipe callback.
        NotificationsRecyclerViewAdapter adapter = new NotificationsRecyclerViewAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);


        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.showActionBarWithTitle(Utils.getStringByResId(R.string.title_notifications),
                -1, R.color.white, true);
        // Notifications are marked as seen each time this screen resumes.
        activity.markNotificationsAsSeen();
    }

    public class NotificationsRecyclerViewAdapter extends
            RecyclerView.Adapter<NotificationsRecyclerViewAdapter.ViewHolder> {

        private LayoutInflater mInflater;

        NotificationsRecyclerViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.notification_row, parent, false);
            // Profiles without CICs get a 5 dp bottom margin under each row.
            if(!Config.getProfile().hasCICs()) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                params.setMargins(0, 0, 0, Utils.dpToPx(5));
                view.setLayoutParams(params);
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            BNotification notification = notificationList.get(position);

            holder.tvNotification.setText(notification.getNotification());

            Date date = Utils.stringToDate(notification.getDate());

            // The row shows an abbreviated weekday, the day, an abbreviated month and the year.
            String stringDate = Utils.dateToString(date, "EEE dd MMM, yyyy");

            holder.tvDate.setText(stringDate);

            // A seen notification draws its foreground in the selected state, an unseen one in the
            // plain state, whatever the reused row showed before.
            holder.viewForeground.setSelected(notification.isSeen());
        }


        @Override
        public int getItemCount() {
            return notificationList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvDate, tvNotification;
            RelativeLayout viewBackground, viewForeground;

            ViewHolder(View itemView) {
                super(itemView);
                tvDate = itemView.findViewById(R.id.tv_date);
                tvNotification = itemView.findViewById(R.id.tv_notification);
                viewBackground = itemView.findViewById(R.id.view_background);
                viewForeground = itemView.findViewById(R.id.view_foreground);
            }
        }
    }
}
