package pt.beware.buscore.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.Tariff;

/**
 * Displays the O/D tariff combinations of a line, each opening its price list
 *
 * @see pt.beware.buscore.domain.Tariff
 */
public class PricesMultipleODFragment extends Fragment {

    /**
     * A single shared instance is handed out by getInstance, so every caller gets the same
     * fragment object and its fields carry over between uses, until it is destroyed.
     */
    private static PricesMultipleODFragment currentInstance;

    private MainActivity activity;
    private List<Tariff.Combination> tariffCombinationList;
    private View fragmentView;

    @BindView (R.id.listview_od) ListView odList;

    /**
     * Creates the instance lazily on first call and returns that same object afterwards, until it
     * is destroyed; no arguments are set on it.
     */
    public static PricesMultipleODFragment getInstance(){
        if(currentInstance == null) {
            currentInstance = new PricesMultipleODFragment();
        }
        return currentInstance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_prices_multiple_od, container, false);
        // Binding must come after inflation so odList is filled before the adapter is set below.
        ButterKnife.bind(this, fragmentView);

        // Activity returned as generic FragmentActivity
        activity = (MainActivity)getActivity();

        // Without an attached MainActivity there is nothing to read the combinations from, so no
        // view is returned.
        if(activity == null)
            return null;

        tariffCombinationList = activity.getTariffCombinationList();
        // Clears any price list left from an earlier selection; showPriceList sets it again when a
        // row is tapped.
        activity.setPriceList(null);

        PricesODAdapter adapter = new PricesODAdapter(activity, R.layout.item_price_od, tariffCombinationList);
        odList.setAdapter(adapter);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Relies on activity set in onCreateView; if that returned early with no activity, this
        // call would throw on null.
        activity.showActionBarWithTitle(getString(R.string.title_prices), -1, R.color.white, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released, so that the static does not keep a destroyed activity and its views;
        // getInstance makes a new one next time.
        if (currentInstance == this) currentInstance = null;
    }

    /**
     * Creates and opens PricesListFragment with the price list for the selected combination
     * @param position of the combination on list
     */
    private void showPriceList(int position) {
        // The position comes from the adapter row, so it indexes the same list the adapter was
        // built with.
        List<Tariff.Price> priceList = tariffCombinationList.get(position).getPriceList();

        // The price list is stored on the activity before the transaction so PricesListFragment
        // can read it when it builds its view.
        activity.setPriceList(priceList);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // addToBackStack lets the back button return to this list; the last two animations play on
        // that pop.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out)
                .replace(R.id.main_fragment_container, PricesListFragment.getInstance(),
                        "PRICES_LIST_FRAGMENT")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Adapter for the O/D combination list
     */
    private class PricesODAdapter extends ArrayAdapter<Tariff.Combination> {

        /**
         * Layout id kept for inflating rows when no recycled view is supplied.
         */
        private int resourceID;
        private List<Tariff.Combination> values;
        private Context context;

        public PricesODAdapter(Context context, int layout, List<Tariff.Combination> values) {
            super(context, layout, values);
            this.context = context;
            this.resourceID = layout;
            this.values = values;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

            // Reuses the recycled row when given and inflates only when it is null.
            View v = convertView;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(v == null) {
                v = inflater.inflate(resourceID, parent, false);
            }

            Tariff.Combination priceCombination = values.get(position);

            TextView origin = v.findViewById(R.id.text_origin);
            TextView destination = v.findViewById(R.id.text_destination);

            origin.setText(priceCombination.getOriginName());
            destination.setText(priceCombination.getDestinationName());

            // The listener is replaced on every bind, so a recycled row always opens the
            // combination at its current position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open PricesList fragment
                    showPriceList(position);
                }
            });

            return v;
        }

        @Override
        public int getCount() {
            // Count follows the list passed in, so items added to it later show up on the next
            // refresh.
            return values.size();
        }
    }

}
