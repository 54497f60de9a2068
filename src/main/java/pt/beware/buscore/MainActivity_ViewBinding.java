/*
 * Binds MainActivity's view fields to views found by resource id, and clears them again on unbind.
 * The constructor that takes only the activity searches from the window's decor view. Each typed
 * lookup fails at once if a required view is missing or has the wrong class.
 */
package pt.beware.buscore;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Searches from the window's decor view, so the activity's layout must already be set when this
   * runs.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mainFragmentContainer = Utils.findRequiredViewAsType(source, R.id.main_fragment_container, "field 'mainFragmentContainer'", LinearLayout.class);
    target.drawerHeader = Utils.findRequiredViewAsType(source, R.id.nav_header, "field 'drawerHeader'", RelativeLayout.class);
    target.containerBuild = Utils.findRequiredViewAsType(source, R.id.container_build, "field 'containerBuild'", RelativeLayout.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.backgroundContainer = Utils.findRequiredViewAsType(source, R.id.background_container, "field 'backgroundContainer'", LinearLayout.class);
    target.customActionBarContainer = Utils.findRequiredViewAsType(source, R.id.custom_action_bar_container, "field 'customActionBarContainer'", RelativeLayout.class);
    // Bound as a plain View, with no type check.
    target.displayCutout = Utils.findRequiredView(source, R.id.display_cutout, "field 'displayCutout'");
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks this binding as released before the fields are nulled.
    this.target = null;

    target.mainFragmentContainer = null;
    target.drawerHeader = null;
    target.containerBuild = null;
    target.drawerLayout = null;
    target.navigationView = null;
    target.backgroundContainer = null;
    target.customActionBarContainer = null;
    target.displayCutout = null;
  }
}
