/*
 * Looks up the required CheckBox with id direct_cb and assigns it to FilterFragment's
 * directCheckbox. unbind nulls that field again.
 */
package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.beware.buscore.R;

public class FilterFragment_ViewBinding implements Unbinder {
  private FilterFragment target;

  public FilterFragment_ViewBinding(FilterFragment target, View source) {
    this.target = target;

    target.directCheckbox = Utils.findRequiredViewAsType(source, R.id.direct_cb, "field 'directCheckbox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    FilterFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.directCheckbox = null;
  }
}
