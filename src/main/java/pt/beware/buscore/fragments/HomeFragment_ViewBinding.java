/*
 * Wires HomeFragment's eleven bound fields to views in the inflated layout. The constructor looks
 * up each id in the source view and casts it to the field's type. findRequiredViewAsType throws
 * when a view is missing or has the wrong type, and the field name in the description string
 * appears in that error. unbind nulls every field. It works only once, because target is cleared
 * on the first call.
 */
package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.beware.buscore.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment; it becomes null after unbind, which marks the bindings as cleared.
   */
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.tv_home_name, "field 'name'", TextView.class);
    target.menu = Utils.findRequiredViewAsType(source, R.id.home_menu_icon, "field 'menu'", ImageView.class);
    target.homeImage = Utils.findRequiredViewAsType(source, R.id.img_home, "field 'homeImage'", ImageView.class);
    target.searchButton = Utils.findRequiredViewAsType(source, R.id.home_btn_search, "field 'searchButton'", RelativeLayout.class);
    target.nearMeButton = Utils.findRequiredViewAsType(source, R.id.home_btn_near_me, "field 'nearMeButton'", RelativeLayout.class);
    target.favoritesButton = Utils.findRequiredViewAsType(source, R.id.home_btn_favorites, "field 'favoritesButton'", RelativeLayout.class);
    target.homeContainer = Utils.findRequiredViewAsType(source, R.id.home_container, "field 'homeContainer'", LinearLayout.class);
    target.notificationContainer = Utils.findRequiredViewAsType(source, R.id.container_notification, "field 'notificationContainer'", RelativeLayout.class);
    target.notificationTextView = Utils.findRequiredViewAsType(source, R.id.notification_tv, "field 'notificationTextView'", TextView.class);
    target.cicContainer = Utils.findRequiredViewAsType(source, R.id.cic_container, "field 'cicContainer'", RelativeLayout.class);
    target.cicTextView = Utils.findRequiredViewAsType(source, R.id.cic_tv, "field 'cicTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws instead of nulling fields on an already-released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.menu = null;
    target.homeImage = null;
    target.searchButton = null;
    target.nearMeButton = null;
    target.favoritesButton = null;
    target.homeContainer = null;
    target.notificationContainer = null;
    target.notificationTextView = null;
    target.cicContainer = null;
    target.cicTextView = null;
  }
}
