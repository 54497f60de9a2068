package pt.beware.buscore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells whether its content scrolls, and whether it is at the top or the bottom:
 * the fading edge strengths are public here and are 0 at the top and at the bottom, 1 elsewhere,
 * whether or not the layout draws fading edges.
 */
public class ExtScrollView extends ScrollView {

    public ExtScrollView(Context context) {
        super(context);
    }

    public ExtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when the content is taller than the space the view gives it.
     */
    public boolean canScroll() {
        if (getChildCount() == 0) return false;
        View child = getChildAt(0);
        // The paddings are taken off, since the child only gets the space between them.
        return child.getHeight() > getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public float getTopFadingEdgeStrength() {
        return getScrollY() > 0 ? 1.0f : 0.0f;
    }

    @Override
    public float getBottomFadingEdgeStrength() {
        if (getChildCount() == 0) return 0.0f;
        // The amount of content below the visible area. Child bottom 1500, scrollY 400, height
        // 1000 and no padding give 100, so 1.
        int below = getChildAt(0).getBottom() - (getScrollY() + getHeight() - getPaddingBottom());
        return below > 0 ? 1.0f : 0.0f;
    }
}
