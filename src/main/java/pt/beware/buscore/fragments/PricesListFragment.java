/*
 * Lists the activity's tariff prices in a ListView, with one row per Tariff.Price. A price that
 * has both a name and an amount gets the name and euro-formatted amount; any other entry uses a
 * separate row layout.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.Tariff;

/**
 * Shows the activity's price list. getInstance hands back one shared object until it is destroyed.
 */
public class PricesListFragment extends Fragment {

    private static PricesListFragment currentInstance;
    private View fragmentView;
    private MainActivity activity;

    @BindView(R.id.listview_prices)
    ListView listView;

    public static PricesListFragment getInstance() {
            if(currentInstance == null)
                currentInstance = new PricesListFragment();

            return currentInstance;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView =  inflater.inflate(R.layout.fragment_prices_list, container, false);
        ButterKnife.bind(this, fragmentView);
        activity = ((MainActivity) getActivity());
        // With no hosting activity, the view is returned without an adapter.
        if(activity == null) return fragmentView;

        // The adapter is handed the activity's list itself, so it shows whatever that list holds
        // when the rows are drawn.
        PricesAdapter adapter = new PricesAdapter(activity, R.layout.price_row, activity.getPriceList());
        listView.setAdapter(adapter);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.showActionBarWithTitle(getString(R.string.title_prices),
                -1, R.color.white, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released, so that the static does not keep a destroyed activity and its views;
        // getInstance makes a new one next time.
        if (currentInstance == this) currentInstance = null;
    }

    private class PricesAdapter extends ArrayAdapter<Tariff.Price> {
        private Context context;
        private int resourceID;
        private List<Tariff.Price> values;

        public PricesAdapter(Context context, int resourceID,
                             List<Tariff.Price> values) {

            super(context, resourceID, values);
            this.context= context;
            this.resourceID = resourceID;
            this.values = values;
        }

        public int getCount() {
            // The count comes straight from the list that was passed in.
            return values.size();
        }

        /**
         * A new row is inflated on every call, and convertView is not reused.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            Tariff.Price value = values.get(position);
            View rowView;
            // -1 marks a missing amount. A null name or that value selects the other row layout.
            if (value.getName() != null && value.getAmount() != -1)
            {
                rowView = inflater.inflate(resourceID, parent, false);
                TextView tvType = rowView.findViewById(R.id.tv_type);
                TextView tvAmount = rowView.findViewById(R.id.tv_amount);

                tvType.setText(value.getName());
                // The amount is divided by 100. Example: 150 gives 1.5, shown as "1.50€"; the
                // decimal separator follows the default locale.
                tvAmount.setText(String.format("%.2f", value.getAmount()/100f)+"€");
            }
            else
                rowView = inflater.inflate(R.layout.price_transbordo_row, parent, false);

            return rowView;
        }
    }
}
