/*
 * Puts the ListView found under R.id.listview_od in the given view into the fragment's odList
 * field, and unbind sets it back to null; each binding can be unbound only once.
 */
package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.beware.buscore.R;

public class PricesMultipleODFragment_ViewBinding implements Unbinder {
  private PricesMultipleODFragment target;

  @UiThread
  public PricesMultipleODFragment_ViewBinding(PricesMultipleODFragment target, View source) {
    this.target = target;

    target.odList = Utils.findRequiredViewAsType(source, R.id.listview_od, "field 'odList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PricesMultipleODFragment target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.odList = null;
  }
}
