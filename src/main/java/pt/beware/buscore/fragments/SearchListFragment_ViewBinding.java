/*
 * Binds ten views from SearchListFragment's layout to the fragment's fields, among them two
 * ListViews and a floating action button, and clears them again in unbind. Every id must exist in
 * the source view with the stated type, or the constructor throws before all fields are set.
 * unbind throws if it is called a second time.
 */
package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pt.beware.buscore.R;

public class SearchListFragment_ViewBinding implements Unbinder {
  private SearchListFragment target;

  /**
   * The fragment is kept in target so that unbind can clear the same fields.
   */
  @UiThread
  public SearchListFragment_ViewBinding(SearchListFragment target, View source) {
    this.target = target;

    // containerSearch and containerList must both be RelativeLayouts. placesRow and
    // containerNoResults must be LinearLayouts.
    target.containerSearch = Utils.findRequiredViewAsType(source, R.id.container_searchlist, "field 'containerSearch'", RelativeLayout.class);
    target.filterButton = Utils.findRequiredViewAsType(source, R.id.btn_filter, "field 'filterButton'", Button.class);
    // fabNearMe is typed as the material FloatingActionButton, so the view under R.id.fab_near_me
    // must be that class or a subclass.
    target.fabNearMe = Utils.findRequiredViewAsType(source, R.id.fab_near_me, "field 'fabNearMe'", FloatingActionButton.class);
    target.listviewSearch = Utils.findRequiredViewAsType(source, R.id.listview_search, "field 'listviewSearch'", ListView.class);
    target.lvsearchTitle = Utils.findRequiredViewAsType(source, R.id.listview_search_title, "field 'lvsearchTitle'", TextView.class);
    target.listViewPlaces = Utils.findRequiredViewAsType(source, R.id.listview_places, "field 'listViewPlaces'", ListView.class);
    target.placesRow = Utils.findRequiredViewAsType(source, R.id.places_row, "field 'placesRow'", LinearLayout.class);
    target.imageSearch = Utils.findRequiredViewAsType(source, R.id.search_img, "field 'imageSearch'", ImageView.class);
    target.containerList = Utils.findRequiredViewAsType(source, R.id.list_container, "field 'containerList'", RelativeLayout.class);
    target.containerNoResults = Utils.findRequiredViewAsType(source, R.id.container_no_results, "field 'containerNoResults'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local reference lets the fields be cleared after this.target is set to null.
    SearchListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All ten fields become null, so the fragment no longer holds its old views after unbind.
    target.containerSearch = null;
    target.filterButton = null;
    target.fabNearMe = null;
    target.listviewSearch = null;
    target.lvsearchTitle = null;
    target.listViewPlaces = null;
    target.placesRow = null;
    target.imageSearch = null;
    target.containerList = null;
    target.containerNoResults = null;
  }
}
