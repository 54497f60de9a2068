/*
 * Shows a list of CIC entries sorted by name, where one row at a time can be expanded and
 * confirmed, and runs under either MainActivity or SplashScreen. getInstance keeps one static
 * fragment and, when given an origin, stores that origin and the list as Gson JSON in its
 * arguments. onCreate decodes and sorts the list, and onCreateView picks the host activity from
 * the origin and takes its BusServices. Confirming a row shows a processing dialog and hands the
 * CIC and the host to NetworkManager. loadCIC loads the shared database objects off the main
 * thread, then checks favourites against the current CIC and pops the back stack.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.SplashScreen;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.NetworkManager;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.services.BusServices;
import pt.beware.buscore.utils.Utils;

public class CICListFragment extends Fragment {

    /**
     * Single instance reused by every getInstance call.
     */
    private static CICListFragment fragment;

    /**
     * Bundle keys for the origin and the JSON-encoded list.
     */
    private static final String CIC_LIST="CIC_LIST", COMING_FROM = "COMING_FROM";

    /**
     * Origin values; onCreateView treats any value other than fromMain as the splash screen.
     */
    public static final String fromMain="fromMain", fromSplashScreen="fromSplashScreen";

    /**
     * Stays empty when no arguments were set, which sends onCreateView down the splash-screen
     * branch.
     */
    private String  comingFrom = "";

    private List<CIC> cicList;

    private View fragmentView;
    @BindView(R.id.list) ListView listView;
    @BindView(R.id.container_no_action_bar) View noActionBarContainer;

    /**
     * After onCreateView exactly one of these two is non-null, and later code branches on which
     * one it is.
     */
    private MainActivity mainActivity;
    private SplashScreen splashScreenActivity;

    /**
     * Taken from the host in onCreateView and passed to NetworkManager.getInstance on confirm.
     */
    BusServices busServices;

    /**
     * Arguments are replaced only when comingFrom is non-empty; otherwise the instance keeps
     * whatever list and origin it was given before.
     */
    public static CICListFragment getInstance(String comingFrom, List<CIC> list) {
        // Created lazily on the first call and kept for all later calls.
        if(fragment == null) {
            fragment = new CICListFragment();
        }
        if(!Utils.stringIsNullOrEmpty(comingFrom)){
            Bundle args = new Bundle();
            args.putString(COMING_FROM, comingFrom);

            Gson gson = new Gson();
            // The TypeToken supplies the full List<CIC> type, matching the type used to decode the
            // list in onCreate.
            String json = gson.toJson(list, new TypeToken<List<CIC>>() {}.getType());
            args.putString(CIC_LIST, json);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = this.getArguments();
        if(args!=null){
            this.comingFrom = args.getString(COMING_FROM);

            // get serialized object
            final Gson gson = new Gson();
            String json = args.getString(CIC_LIST);
            if(!Utils.stringIsNullOrEmpty(json)) {
                // Without the TypeToken, Gson would build generic maps instead of CIC objects.
                cicList = gson.fromJson(json, new TypeToken<List<CIC>>() {
                }.getType());

                // Case-insensitive ordering: "alpha" and "Beta" stay in that order, whereas a
                // plain compareTo would put "Beta" first.
                Collections.sort(cicList, new Comparator<CIC>() {
                    @Override
                    public int compare(final CIC object1, final CIC object2) {
                        return object1.getName().compareToIgnoreCase(object2.getName()); // sort by name
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching it; the fragment system adds the returned view
        // itself.
        fragmentView = inflater.inflate(R.layout.fragment_cic_list, container, false);
        // Binding must come before the list view is used below and before onResume touches the
        // spacer.
        ButterKnife.bind(this, fragmentView);

        CICAdapter adapter = new CICAdapter(getActivity(), R.layout.cic_list_item, cicList);

        // Any origin other than fromMain casts the host to SplashScreen.
        if(this.comingFrom.equals(fromMain)){
            this.mainActivity = (MainActivity) getActivity();
            this.splashScreenActivity = null;
            busServices = mainActivity.getBusServices();
        }else{
            this.mainActivity = null;
            this.splashScreenActivity = (SplashScreen) getActivity();
            busServices = splashScreenActivity.getBusServices();
        }

        listView.setAdapter(adapter);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.mainActivity != null){
            // Under MainActivity the spacer is hidden and the real action bar is shown instead.
            noActionBarContainer.setVisibility(View.GONE);
            this.mainActivity.showActionBarWithTitle(getString(R.string.title_cic), R.drawable.ic_location, R.color.white, false);
        }else if(this.splashScreenActivity != null){

            // The spacer height is 20dp plus the status bar height. For example, 60px for the 20dp
            // and a 63px inset give a 123px spacer.
            int actionBarHeight = Utils.dpToPx(20);
            int statusBarHeight = Utils.getStatusBarHeight(this.splashScreenActivity.getWindow());

            DisplayCutout displayCutout = Utils.getDisplayCutout(this.splashScreenActivity.getWindow());
            // DisplayCutout insets exist only from Android P, so the SDK check guards the call;
            // when a cutout is present, its top safe inset replaces the status bar height.
            if(displayCutout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                statusBarHeight = displayCutout.getSafeInsetTop();
            }

            int finalHeight = actionBarHeight + statusBarHeight;

            ViewGroup.LayoutParams lp = noActionBarContainer.getLayoutParams();
            lp.height = finalHeight;
            noActionBarContainer.setLayoutParams(lp);
            noActionBarContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row adapter that tracks the single expanded row, so that expanding another row collapses the
     * previous one.
     */
    private class CICAdapter extends ArrayAdapter<CIC> {

        /**
         * The expanded item is matched by reference, and its zones container is kept so that a
         * later click can collapse it.
         */
        private CIC expandedCIC = null;
        private LinearLayout expandedContainer = null;

        private Context context;
        private List<CIC> values;
        private int resourceID;

        public CICAdapter(Context context, int resource, List<CIC> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resourceID = resource;
            this.values = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            Utils.print("Presenting row " + position);

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row is reused when one is given; otherwise a new row is inflated.
            if (v == null) {
                v = inflater.inflate(resourceID, parent, false);
            }

            final CIC cicAux = values.get(position);

            TextView tvName = v.findViewById(R.id.cic_name_tv);
            TextView tvDesc = v.findViewById(R.id.cic_desc_tv);

            final LinearLayout containerZones = v.findViewById(R.id.cic_zones_container);

            final Button bCancel = v.findViewById(R.id.cic_cancel);

            final Button bConfirm = v.findViewById(R.id.cic_confirm);

            tvName.setText(cicAux.getName());

            // Visibility is reset on every bind because a recycled view may have been expanded for
            // a different item.
            if(cicAux==expandedCIC) {
                containerZones.setVisibility(View.VISIBLE);
            }else{
                containerZones.setVisibility(View.GONE);
            }

            // A profile language of "pt" in any letter case shows the Portuguese description;
            // every other language uses the EN one.
            if(Config.getProfile().getLang().toLowerCase().equals("pt")){
                tvDesc.setText(cicAux.getDescription());
            }else{
                tvDesc.setText(cicAux.getDescriptionEN());
            }

            v.setOnClickListener(view -> {
                // Clicking the row that is already expanded does nothing.
                if(cicAux==expandedCIC) return;

                if(expandedCIC!=null && expandedContainer!=null) {
                    Utils.collapse(expandedContainer);
                }

                expandedCIC = cicAux;
                expandedContainer = containerZones;

                Utils.expand(containerZones);
            });

            bCancel.setOnClickListener(view -> {
                // Cancel clears the tracked state and collapses only this row.
                expandedCIC = null;
                expandedContainer = null;
                Utils.collapse(containerZones);
            });

            bConfirm.setOnClickListener(view -> {
                // The offline check applies only under the splash screen; under MainActivity the
                // flow continues to the dialog.
                if(!Utils.isInternetAvailable() && splashScreenActivity != null){
                    splashScreenActivity.showAlertToast(getResources().getString(R.string.main_search_no_internet));
                    return;
                }

                if(mainActivity != null){
                    mainActivity.showProcessingDialog();
                }else if(splashScreenActivity != null){
                    splashScreenActivity.showProcessingDialog();
                }
                selectCICAction(cicAux);
            });

            return v;
        }

        @Override
        public int getCount() {
            // The count comes from the list passed in at construction.
            return values.size();
        }
    }

    private void selectCICAction(CIC cicAux) {
        // The splash-screen host is checked first; the CIC and the active host are handed to
        // NetworkManager.
        if(splashScreenActivity != null){
            NetworkManager.getInstance(this.busServices).selectedCIC(cicAux, splashScreenActivity);
        }else if(mainActivity != null){
            NetworkManager.getInstance(this.busServices).selectedCIC(cicAux, mainActivity);
        }
    }

    public void loadCIC(){
        // The load runs on an io thread and the result callbacks run on the main thread. On
        // success, the current CIC is read from SPManager.
        loadCICData().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(() -> {
                loadCICDataSuccess(SPManager.getCurrentCIC());
        }, error -> {
            loadCICDataError();
        });
    }

    private Completable loadCICData(){
        // Loads every database object on the subscribing thread and then signals completion.
        return new Completable(){
            @Override
            protected void subscribeActual(CompletableObserver cO) {
                // load database objects
                SharedObjects.getInstance().loadAllObjects(mainActivity);
                Utils.print("CIC DB objects loaded");

                cO.onComplete();
            }
        };
    }

    private void loadCICDataSuccess(CIC currentCIC) {
        // remove favorite items that are not present in the current CIC

        List<?> removedFavorites = new ArrayList<>();
        if(currentCIC != null) {
            removedFavorites = Data.getInstance().checkAndDeleteFavorites(currentCIC.getId());
        }

        // The warning toast appears only under MainActivity.
        if(removedFavorites.size()>0) {
            // warn user
            if(mainActivity != null){
                mainActivity.showInfoToast(getString(R.string.warning_favorites_were_removed));
            }
        }

        // Runs whether or not any favourites were removed.
        goBack();
    }

    private void loadCICDataError() {
        // The error toast is shown only when the host is MainActivity.
        if(mainActivity != null){
            mainActivity.showErrorToast(getString(R.string.message_error_downloading));
        }
    }


    private void goBack(){
        // Dismisses the processing dialog and pops the back stack of whichever host is active.
        if(mainActivity != null){
            mainActivity.dismissProcessingDialog();
            mainActivity.getSupportFragmentManager().popBackStack();
        }else if(splashScreenActivity != null){
            splashScreenActivity.dismissProcessingDialog();
            splashScreenActivity.getSupportFragmentManager().popBackStack();
        }
    }


}
