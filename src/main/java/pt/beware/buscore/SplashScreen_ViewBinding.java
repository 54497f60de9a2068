/*
 * Binds SplashScreen's four view fields. The one-argument constructor searches from the activity's
 * decor view, and the two-argument one fills each field from the given root. unbind clears the
 * target reference first and then nulls the fields, so a second call throws IllegalStateException.
 */
package pt.beware.buscore;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashScreen_ViewBinding implements Unbinder {
  private SplashScreen target;

  public SplashScreen_ViewBinding(SplashScreen target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplashScreen_ViewBinding(SplashScreen target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing or the view has
    // another type.
    target.loadingContainer = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'loadingContainer'", LinearLayout.class);
    target.loadingMessage = Utils.findRequiredViewAsType(source, R.id.loading_message, "field 'loadingMessage'", TextView.class);
    target.splashBackground = Utils.findRequiredViewAsType(source, R.id.splash_background, "field 'splashBackground'", ImageView.class);
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.main_fragment_container, "field 'fragmentContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SplashScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingContainer = null;
    target.loadingMessage = null;
    target.splashBackground = null;
    target.fragmentContainer = null;
  }
}
