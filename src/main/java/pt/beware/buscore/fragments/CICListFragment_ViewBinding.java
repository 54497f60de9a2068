/*
 * Looks up the fragment's list view and spacer view in the inflated layout and assigns them to its
 * fields; either lookup fails if its view is missing. unbind clears both fields and drops the
 * fragment reference.
 */
package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.beware.buscore.R;

public class CICListFragment_ViewBinding implements Unbinder {
  private CICListFragment target;

  public CICListFragment_ViewBinding(CICListFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
    target.noActionBarContainer = Utils.findRequiredView(source, R.id.container_no_action_bar, "field 'noActionBarContainer'");
  }

  @Override
  public void unbind() {
    CICListFragment target = this.target;
    // A second unbind call throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.noActionBarContainer = null;
  }
}
