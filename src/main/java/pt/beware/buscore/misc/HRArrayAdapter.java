package pt.beware.buscore.misc;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.utils.Utils;

/**
 * ArrayAdapter whose filter keeps the items whose text (toString) contains the typed text,
 * ignoring case and accents. The list given to the constructor is never changed: filtering only
 * swaps the list that is shown.
 */
public class HRArrayAdapter<T> extends ArrayAdapter<T> {
    private final List<T> allItems;
    private List<T> shownItems;
    private Filter filter;

    public HRArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        allItems = objects;
        shownItems = objects;
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public T getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public int getPosition(T item) {
        return shownItems.indexOf(item);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<T> matches;
                    // An empty text shows every item again.
                    if (constraint == null || constraint.length() == 0) {
                        matches = allItems;
                    } else {
                        String text = Utils.getNormalizedString(constraint.toString());
                        matches = new ArrayList<>();
                        for (T item : allItems) {
                            if (Utils.getNormalizedString(item.toString()).contains(text)) {
                                matches.add(item);
                            }
                        }
                    }
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shownItems = (List<T>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }
}
