/*
 * Implements the ButterKnife Unbinder for FavoriteListFragment. The constructor assigns each bound
 * view field from the inflated layout, and unbind clears them all again.
 */
package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.beware.buscore.R;

public class FavoriteListFragment_ViewBinding implements Unbinder {
  private FavoriteListFragment target;

  public FavoriteListFragment_ViewBinding(FavoriteListFragment target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given type; the quoted field name labels the
    // error when it does not.
    target.containerSearch = Utils.findRequiredViewAsType(source, R.id.search_container, "field 'containerSearch'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.lvsearchTitle = Utils.findRequiredViewAsType(source, R.id.listview_search_title, "field 'lvsearchTitle'", TextView.class);
    target.containerNoFavorites = Utils.findRequiredViewAsType(source, R.id.container_no_favorites, "field 'containerNoFavorites'", LinearLayout.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchText'", EditText.class);
    target.searchClear = Utils.findRequiredViewAsType(source, R.id.search_clear, "field 'searchClear'", ImageView.class);
  }

  @Override
  public void unbind() {
    FavoriteListFragment target = this.target;
    // The target is cleared once, so a second unbind throws IllegalStateException instead of
    // silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerSearch = null;
    target.recyclerView = null;
    target.lvsearchTitle = null;
    target.containerNoFavorites = null;
    target.searchText = null;
    target.searchClear = null;
  }
}
