package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.beware.buscore.R;

/**
 * Binds listView from the inflated view and clears it again on unbind.
 */
public class PricesListFragment_ViewBinding implements Unbinder {
  private PricesListFragment target;

  @UiThread
  public PricesListFragment_ViewBinding(PricesListFragment target, View source) {
    this.target = target;

    // Throws if the layout has no listview_prices of type ListView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview_prices, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PricesListFragment target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The field is cleared so the fragment no longer holds the view after unbinding.
    target.listView = null;
  }
}
