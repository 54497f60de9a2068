/*
 * Connects SearchFragment's view fields to the views of its inflated layout, and later lets go of
 * them. The constructor looks up nineteen ids in the source view and writes each typed result
 * straight into a fragment field, so the layout must contain every one of these ids. unbind undoes
 * this one field at a time. It can be called only once for each binding object.
 */
package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.beware.buscore.R;

public class SearchFragment_ViewBinding implements Unbinder {
    private SearchFragment target;

    /**
     * The binding keeps the fragment in target so that unbind can reach the same fields later.
     * target stays set until unbind runs.
     */
    @UiThread
    public SearchFragment_ViewBinding(SearchFragment target, View source) {
        this.target = target;

        // Each required lookup throws if the id is not found under source or its view is not of
        // the given class. The quoted field name only labels that error message. If a lookup fails
        // partway, the fields assigned before it stay set.
        target.textReturnDate = Utils.findRequiredViewAsType(source, R.id.return_tv, "field 'textReturnDate'", TextView.class);
        // Although named as text, textEraseReturn here and the three erase fields below are bound
        // as ImageView. The views under these ids must therefore be images.
        target.textEraseReturn = Utils.findRequiredViewAsType(source, R.id.erase_return, "field 'textEraseReturn'", ImageView.class);
        target.containerDepartureDate = Utils.findRequiredViewAsType(source, R.id.container_departure_date, "field 'containerDepartureDate'", RelativeLayout.class);
        target.containerReturnDate = Utils.findRequiredViewAsType(source, R.id.container_return_date, "field 'containerReturnDate'", RelativeLayout.class);
        target.textEraseLine = Utils.findRequiredViewAsType(source, R.id.erase_line, "field 'textEraseLine'", ImageView.class);
        target.textEraseOrigin = Utils.findRequiredViewAsType(source, R.id.erase_origin, "field 'textEraseOrigin'", ImageView.class);
        target.textEraseDestination = Utils.findRequiredViewAsType(source, R.id.erase_destination, "field 'textEraseDestination'", ImageView.class);
        target.lineTextView = Utils.findRequiredViewAsType(source, R.id.line_tv, "field 'lineTextView'", TextView.class);
        target.originTextView = Utils.findRequiredViewAsType(source, R.id.origin_tv, "field 'originTextView'", TextView.class);
        target.destinationTextView = Utils.findRequiredViewAsType(source, R.id.destination_tv, "field 'destinationTextView'", TextView.class);
        target.nearOriginImage = Utils.findRequiredViewAsType(source, R.id.near_origin_bt, "field 'nearOriginImage'", ImageView.class);
        target.nearDestinationImage = Utils.findRequiredViewAsType(source, R.id.near_destination_bt, "field 'nearDestinationImage'", ImageView.class);
        // directCheckbox must be a CheckBox in the layout. A plain view under this id would make
        // the lookup throw.
        target.directCheckbox = Utils.findRequiredViewAsType(source, R.id.direct_cb, "field 'directCheckbox'", CheckBox.class);
        target.searchSchedulesButton = Utils.findRequiredViewAsType(source, R.id.search_bt, "field 'searchSchedulesButton'", Button.class);
        target.nextStopsButton = Utils.findRequiredViewAsType(source, R.id.next_stops_bt, "field 'nextStopsButton'", Button.class);
        target.resultListView = Utils.findRequiredViewAsType(source, R.id.listview_search_results, "field 'resultListView'", ListView.class);
        target.imgOrigin = Utils.findRequiredViewAsType(source, R.id.img_origin, "field 'imgOrigin'", ImageView.class);
        target.imgDestination = Utils.findRequiredViewAsType(source, R.id.img_destination, "field 'imgDestination'", ImageView.class);
        // searchContainer is bound as a LinearLayout, while the two date containers above are
        // RelativeLayout. Changing a container's type in the layout needs the matching class
        // changed here.
        target.searchContainer = Utils.findRequiredViewAsType(source, R.id.search_container, "field 'searchContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy keeps the fragment reachable for the field clearing below after
        // this.target is dropped.
        SearchFragment target = this.target;
        // A second call throws here, so it never nulls the fields of a fragment this binding no
        // longer holds.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // From here on the fragment drops every reference to the old views. Any code in the
        // fragment that reads these fields after unbind sees null.
        target.textReturnDate = null;
        target.textEraseReturn = null;
        target.containerDepartureDate = null;
        target.containerReturnDate = null;
        target.textEraseLine = null;
        target.textEraseOrigin = null;
        target.textEraseDestination = null;
        target.lineTextView = null;
        target.originTextView = null;
        target.destinationTextView = null;
        target.nearOriginImage = null;
        target.nearDestinationImage = null;
        target.directCheckbox = null;
        target.searchSchedulesButton = null;
        target.nextStopsButton = null;
        target.resultListView = null;
        target.imgOrigin = null;
        target.imgDestination = null;
        target.searchContainer = null;
    }
}
