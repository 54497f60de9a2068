package pt.beware.buscore.misc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pt.beware.buscore.R;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;

/**
 * Origin/destination list that mixes zones and stops: a zone is a bold header row, the stops
 * listed after it are plain rows. Both are filtered by their name, as in HRArrayAdapter.
 */
public class ExpandedOperatorZoneAdapter<T> extends HRArrayAdapter<T> {

    public ExpandedOperatorZoneAdapter(Context context, List<T> objects) {
        super(context, R.layout.item_listview_row, R.id.row_text, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        T item = getItem(position);

        TextView textView = rowView.findViewById(R.id.row_text);
        rowView.findViewById(R.id.row_line_code).setVisibility(View.GONE);
        rowView.findViewById(R.id.row_distance).setVisibility(View.GONE);

        if (item instanceof OperatorZone) {
            textView.setText(((OperatorZone) item).getName());
            textView.setTypeface(null, Typeface.BOLD);
        } else if (item instanceof Stop) {
            textView.setText(((Stop) item).getStopName());
            textView.setTypeface(null, Typeface.NORMAL);
        }

        return rowView;
    }
}
