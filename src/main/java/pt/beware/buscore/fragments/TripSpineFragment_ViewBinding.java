package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pt.beware.buscore.R;
import pt.beware.buscore.views.ExtScrollView;

/**
 * Binds the views of TripSpineFragment's layout into its fields, and clears them again on unbind.
 */
public class TripSpineFragment_ViewBinding implements Unbinder {
  private TripSpineFragment target;

  @UiThread
  public TripSpineFragment_ViewBinding(TripSpineFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview_spine, "field 'scrollView'", ExtScrollView.class);
    target.originTextView = Utils.findRequiredViewAsType(source, R.id.origin_tv, "field 'originTextView'", TextView.class);
    target.destinationTextView = Utils.findRequiredViewAsType(source, R.id.destination_tv, "field 'destinationTextView'", TextView.class);
    target.originZoneTextView = Utils.findRequiredViewAsType(source, R.id.origin_zone_tv, "field 'originZoneTextView'", TextView.class);
    target.destinationZoneTextView = Utils.findRequiredViewAsType(source, R.id.destination_zone_tv, "field 'destinationZoneTextView'", TextView.class);
    target.lineTextView = Utils.findRequiredViewAsType(source, R.id.line_tv, "field 'lineTextView'", TextView.class);
    target.originTimeTextView = Utils.findRequiredViewAsType(source, R.id.origin_time_tv, "field 'originTimeTextView'", TextView.class);
    target.destinationTimeTextView = Utils.findRequiredViewAsType(source, R.id.destination_time_tv, "field 'destinationTimeTextView'", TextView.class);
    target.originDateTextView = Utils.findRequiredViewAsType(source, R.id.origin_date_tv, "field 'originDateTextView'", TextView.class);
    target.destinationDateTextView = Utils.findRequiredViewAsType(source, R.id.destination_date_tv, "field 'destinationDateTextView'", TextView.class);
    target.originDivider = Utils.findRequiredView(source, R.id.origin_divider, "field 'originDivider'");
    target.destinationDivider = Utils.findRequiredView(source, R.id.destination_divider, "field 'destinationDivider'");
    target.table = Utils.findRequiredViewAsType(source, R.id.table, "field 'table'", TableLayout.class);
    target.containerPrices = Utils.findRequiredViewAsType(source, R.id.container_prices, "field 'containerPrices'", LinearLayout.class);
    target.containerLine = Utils.findRequiredViewAsType(source, R.id.container_line, "field 'containerLine'", RelativeLayout.class);
    target.containerOrigin = Utils.findRequiredViewAsType(source, R.id.container_origin, "field 'containerOrigin'", RelativeLayout.class);
    target.containerDestination = Utils.findRequiredViewAsType(source, R.id.container_destination, "field 'containerDestination'", RelativeLayout.class);
    target.containerBegin = Utils.findRequiredViewAsType(source, R.id.container_begin, "field 'containerBegin'", RelativeLayout.class);
    target.containerEnd = Utils.findRequiredViewAsType(source, R.id.container_end, "field 'containerEnd'", RelativeLayout.class);
    target.fabRoute = Utils.findRequiredViewAsType(source, R.id.fab_route, "field 'fabRoute'", FloatingActionButton.class);
    target.originImage = Utils.findRequiredViewAsType(source, R.id.origin_image, "field 'originImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TripSpineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.originTextView = null;
    target.destinationTextView = null;
    target.originZoneTextView = null;
    target.destinationZoneTextView = null;
    target.lineTextView = null;
    target.originTimeTextView = null;
    target.destinationTimeTextView = null;
    target.originDateTextView = null;
    target.destinationDateTextView = null;
    target.originDivider = null;
    target.destinationDivider = null;
    target.table = null;
    target.containerPrices = null;
    target.containerLine = null;
    target.containerOrigin = null;
    target.containerDestination = null;
    target.containerBegin = null;
    target.containerEnd = null;
    target.fabRoute = null;
    target.originImage = null;
  }
}
