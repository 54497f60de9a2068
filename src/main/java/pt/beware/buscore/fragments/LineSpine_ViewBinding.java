/*
 * Connects a LineSpine's view fields to the views of its layout and later releases them again. The
 * constructor looks up each required view by id in the source view, checks it against the field's
 * type, and stores it in the target. unbind then nulls each of those fields and the held target.
 */
package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.beware.buscore.R;

public class LineSpine_ViewBinding implements Unbinder {
  private LineSpine target;

  public LineSpine_ViewBinding(LineSpine target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the layout lacks that id or the view has
    // a different type.
    target.table = Utils.findRequiredViewAsType(source, R.id.table, "field 'table'", TableLayout.class);
    target.containerLine = Utils.findRequiredViewAsType(source, R.id.container_line, "field 'containerLine'", RelativeLayout.class);
    target.containerOrigin = Utils.findRequiredViewAsType(source, R.id.container_origin, "field 'containerOrigin'", RelativeLayout.class);
    target.containerDestination = Utils.findRequiredViewAsType(source, R.id.container_destination, "field 'containerDestination'", RelativeLayout.class);
    target.lineTextView = Utils.findRequiredViewAsType(source, R.id.line_tv, "field 'lineTextView'", TextView.class);
    target.originZoneTextView = Utils.findRequiredViewAsType(source, R.id.origin_zone_tv, "field 'originZoneTextView'", TextView.class);
    target.originTextView = Utils.findRequiredViewAsType(source, R.id.origin_tv, "field 'originTextView'", TextView.class);
    target.destinationZoneTextView = Utils.findRequiredViewAsType(source, R.id.destination_zone_tv, "field 'destinationZoneTextView'", TextView.class);
    target.destinationTextView = Utils.findRequiredViewAsType(source, R.id.destination_tv, "field 'destinationTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    LineSpine target = this.target;
    // On a second call the target is already null, so unbind throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.table = null;
    target.containerLine = null;
    target.containerOrigin = null;
    target.containerDestination = null;
    target.lineTextView = null;
    target.originZoneTextView = null;
    target.originTextView = null;
    target.destinationZoneTextView = null;
    target.destinationTextView = null;
  }
}
