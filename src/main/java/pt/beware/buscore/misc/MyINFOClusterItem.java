package pt.beware.buscore.misc;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A stop on a clustered map: its position, title and snippet, the icon to draw and the number
 * (order) drawn on it.
 */
public class MyINFOClusterItem implements ClusterItem {
    private final int stopId;
    private final LatLng position;
    private String title;
    private final String snippet;
    private int iconRes;
    private int order;

    public MyINFOClusterItem(int stopId, String title, String snippet, double lat, double lng, int iconRes) {
        this.stopId = stopId;
        this.title = title;
        this.snippet = snippet;
        this.position = new LatLng(lat, lng);
        this.iconRes = iconRes;
    }

    public int getStopId() {
        return stopId;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    /**
     * No z-index of its own: the renderer's default is used.
     */
    @Override
    public Float getZIndex() {
        return null;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
