package pt.beware.buscore.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a map info window (see MapWrapperLayout). A press inside the
 * button followed by a release inside it is a click: onClickConfirmed runs shortly after the
 * release, then the info window is shown again so the map redraws it unpressed.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    /**
     * Milliseconds from the release to onClickConfirmed. A new press inside this time removes the
     * pending click, so it never runs.
     */
    private static final int CONFIRM_DELAY = 150;

    private final View view;
    private final Marker marker;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view, Marker marker) {
        this.view = view;
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (0 <= event.getX() && event.getX() <= view.getWidth()
                && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                case MotionEvent.ACTION_UP:
                    // A release that had no press inside still posts the click. endPress then
                    // returns false, so nothing is confirmed.
                    handler.postDelayed(confirmClickRunnable, CONFIRM_DELAY);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            // Moving out of the button cancels the press.
            endPress();
        }
        // Never consumes the event, so the view's own touch handling still runs after this.
        return false;
    }

    /**
     * The window is not redrawn here: the adapters build a new window view on every show, which
     * would drop this press.
     */
    private void startPress() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(confirmClickRunnable);
            view.setPressed(true);
        }
    }

    /**
     * Returns whether a press was active. This lets the runnable tell a real click from a release
     * that follows a cancel or a move out.
     */
    private boolean endPress() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            view.setPressed(false);
            return true;
        }
        return false;
    }

    private final Runnable confirmClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (endPress()) {
                onClickConfirmed(view, marker);
                // A click that hid the window (e.g. to leave the map) keeps it hidden.
                if (marker.isInfoWindowShown()) {
                    marker.showInfoWindow();
                }
            }
        }
    };

    protected abstract void onClickConfirmed(View v, Marker marker);
}
