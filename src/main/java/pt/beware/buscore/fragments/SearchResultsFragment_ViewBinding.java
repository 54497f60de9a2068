/*
 * Binds and releases the views of SearchResultsFragment by id. The constructor finds each view in
 * the inflated source and writes it into the fragment's fields, which therefore cannot be private.
 * unbind clears the same fields so the fragment no longer holds the views. ButterKnife.bind in the
 * fragment's onCreateView creates this binder.
 */
package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import pt.beware.buscore.R;

public class SearchResultsFragment_ViewBinding implements Unbinder {
  private SearchResultsFragment target;

  public SearchResultsFragment_ViewBinding(SearchResultsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when an id is missing from the layout or has another view type,
    // and quotes the field name in its message. A new @BindView field needs a matching line here
    // and in unbind.
    target.containerSearchNotFound = Utils.findRequiredViewAsType(source, R.id.container_search_not_found, "field 'containerSearchNotFound'", LinearLayout.class);
    target.containerList = Utils.findRequiredViewAsType(source, R.id.container_trip_list, "field 'containerList'", RelativeLayout.class);
    target.resultListView = Utils.findRequiredViewAsType(source, R.id.listview_search_results, "field 'resultListView'", ListView.class);
    target.containerLine = Utils.findRequiredViewAsType(source, R.id.container_line, "field 'containerLine'", LinearLayout.class);
    target.containerOrigin = Utils.findRequiredViewAsType(source, R.id.container_origin, "field 'containerOrigin'", LinearLayout.class);
    target.containerDestination = Utils.findRequiredViewAsType(source, R.id.container_destination, "field 'containerDestination'", LinearLayout.class);
    target.lineTextView = Utils.findRequiredViewAsType(source, R.id.line_tv, "field 'lineTextView'", TextView.class);
    target.originTextView = Utils.findRequiredViewAsType(source, R.id.origin_tv, "field 'originTextView'", TextView.class);
    target.destinationTextView = Utils.findRequiredViewAsType(source, R.id.destination_tv, "field 'destinationTextView'", TextView.class);
    target.imgFavorite = Utils.findRequiredViewAsType(source, R.id.img_favorite, "field 'imgFavorite'", ImageView.class);
    target.containerSwitchOD = Utils.findRequiredViewAsType(source, R.id.container_switch_od, "field 'containerSwitchOD'", LinearLayout.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.date_tv, "field 'dateTextView'", TextView.class);
    target.filterButton = Utils.findRequiredViewAsType(source, R.id.btn_filter, "field 'filterButton'", Button.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabsLayout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    SearchResultsFragment target = this.target;
    // A second unbind throws, because target is cleared just below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerSearchNotFound = null;
    target.containerList = null;
    target.resultListView = null;
    target.containerLine = null;
    target.containerOrigin = null;
    target.containerDestination = null;
    target.lineTextView = null;
    target.originTextView = null;
    target.destinationTextView = null;
    target.imgFavorite = null;
    target.containerSwitchOD = null;
    target.dateTextView = null;
    target.filterButton = null;
    target.tabLayout = null;
  }
}
