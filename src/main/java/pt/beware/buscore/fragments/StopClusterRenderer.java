/*
 * Draws individual stop markers on the Google map for the clustering library. Before each item's
 * marker appears, the marker takes the item's position, title and snippet. Four known drawables
 * (two circles, an origin pin and a destination pin) are drawn through Utils.drawBitmapMarker with
 * the item's order number. Any other non-zero icon resource is used unchanged, and 0 leaves the
 * icon set by the default renderer.
 */
package pt.beware.buscore.fragments;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import pt.beware.buscore.R;
import pt.beware.buscore.misc.MyINFOClusterItem;
import pt.beware.buscore.utils.Utils;

public class StopClusterRenderer extends DefaultClusterRenderer<MyINFOClusterItem> {

    /**
     * Kept for drawing the numbered bitmaps in onBeforeClusterItemRendered.
     */
    private Context context;

    public StopClusterRenderer(Context ctx, GoogleMap map, ClusterManager<MyINFOClusterItem> clusterManager) {
        super(ctx, map, clusterManager);
        context = ctx;
    }

    @Override
    protected void onBeforeClusterItemRendered(MyINFOClusterItem item, MarkerOptions markerOptions) {
        // The default renderer runs first so the settings below override what it put on the same
        // options.
        super.onBeforeClusterItemRendered(item,markerOptions);
        markerOptions.position(item.getPosition())
                .title(item.getTitle())
                .snippet(item.getSnippet());

        // Pin and circle icons get the item's order drawn on them
        if (item.getIconRes() != 0) {
            if(item.getIconRes() == R.drawable.item_circle){
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                                    Utils.drawBitmapMarker(context, R.drawable.item_circle, item.getOrder())));
            } else if(item.getIconRes() == R.drawable.item_circle_with_bus_trans){
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                        Utils.drawBitmapMarker(context, R.drawable.item_circle_with_bus_trans, item.getOrder())));
            } else if(item.getIconRes() == R.drawable.map_pin_origin){
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                        Utils.drawBitmapMarker(context, R.drawable.map_pin_origin, item.getOrder())));
            } else if(item.getIconRes() == R.drawable.map_pin_destination){
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                        Utils.drawBitmapMarker(context, R.drawable.map_pin_destination, item.getOrder())));
            }
            else {
                // An icon resource other than the four above is shown as-is, without the item's
                // order number.
                markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getIconRes()));
            }
        }
    }

    @Override
    protected void onClusterItemRendered(MyINFOClusterItem clusterItem, Marker marker) {
        // Only delegates; markers need no change after they are created.
        super.onClusterItemRendered(clusterItem, marker);
    }
}
