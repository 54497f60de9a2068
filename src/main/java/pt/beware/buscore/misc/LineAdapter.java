package pt.beware.buscore.misc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pt.beware.buscore.domain.Line;

/**
 * Line picker list: each row shows the line code and the line name (a return line carries its
 * return name). getItem gives the Line; the filter matches "code - name" (Line.toString).
 */
public class LineAdapter extends HRArrayAdapter<Object> {
    private final int codeTextViewId;
    private final int textViewId;

    public LineAdapter(Context context, int resource, int codeTextViewId, int textViewId, List<Object> objects) {
        super(context, resource, textViewId, objects);
        this.codeTextViewId = codeTextViewId;
        this.textViewId = textViewId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        Line line = (Line) getItem(position);

        TextView codeTextView = rowView.findViewById(codeTextViewId);
        codeTextView.setText(line.getCompanyId());
        codeTextView.setVisibility(View.VISIBLE);
        ((TextView) rowView.findViewById(textViewId)).setText(line.getName());

        return rowView;
    }
}
