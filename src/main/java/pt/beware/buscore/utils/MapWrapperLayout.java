package pt.beware.buscore.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Wraps a map so the buttons of its open info window can be pressed. The map draws an info
 * window as a still image; this layout sends each touch to the window's view as well, moved into
 * that view's coordinates, so listeners set on its buttons (OnInfoWindowElemTouchListener) see
 * it.
 */
public class MapWrapperLayout extends RelativeLayout {
    private GoogleMap map;
    /**
     * Distance in pixels from the bottom of the info window to the marker's position (the height
     * of the marker icon).
     */
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this is called, no touch is forwarded and all touches go straight to the map.
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    /**
     * Called by the info window adapter each time it builds the window for a marker.
     */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // setMarkerWithInfoWindow keeps the last window even after it closes. The
        // isInfoWindowShown check stops touches reaching a closed window.
        if (map != null && marker != null && infoWindow != null && marker.isInfoWindowShown()) {
            // The window is centred above the marker, its bottom bottomOffsetPixels above the
            // marker's point on screen.
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            // Only a copy is moved, so the original event reaches the map with its screen
            // coordinates. The copy is recycled after use.
            MotionEvent windowEvent = MotionEvent.obtain(ev);
            // Example: marker at (500, 800), window 200×100, offset 40. A touch at (450, 700)
            // reaches the window at (50, 40), because the window's top-left is at (400, 660).
            windowEvent.offsetLocation(-point.x + (infoWindow.getWidth() / 2f),
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            handled = infoWindow.dispatchTouchEvent(windowEvent);
            windowEvent.recycle();
        }
        // Touches the window does not take go to the map as usual.
        return handled || super.dispatchTouchEvent(ev);
    }
}
