/*
 * Connects a FilterODFragment to its inflated layout. The constructor finds each of the twenty
 * views by resource id under the given root view and stores it in the matching package-visible
 * field of the fragment. unbind later sets every one of those fields back to null. Binding must
 * finish before the fragment uses any of those fields, and unbind may run only once.
 */
package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.beware.buscore.R;

public class FilterODFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards means the bindings were already
   * cleared.
   */
  private FilterODFragment target;

  /**
   * Meant for the main thread, since it reads views from the inflated hierarchy.
   */
  @UiThread
  public FilterODFragment_ViewBinding(FilterODFragment target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the stated type. The quoted field name only
    // appears in the error raised when it does not, so a layout missing one of these ids makes
    // binding fail at once instead of leaving a null field.
    target.etDistrito = Utils.findRequiredViewAsType(source, R.id.search_distrito, "field 'etDistrito'", EditText.class);
    target.imgClearDistrito = Utils.findRequiredViewAsType(source, R.id.search_distrito_clear, "field 'imgClearDistrito'", ImageView.class);
    target.etConcelho = Utils.findRequiredViewAsType(source, R.id.search_concelho, "field 'etConcelho'", EditText.class);
    target.imgClearConcelho = Utils.findRequiredViewAsType(source, R.id.search_concelho_clear, "field 'imgClearConcelho'", ImageView.class);
    target.etFreguesia = Utils.findRequiredViewAsType(source, R.id.search_freguesia, "field 'etFreguesia'", EditText.class);
    target.imgClearFreguesia = Utils.findRequiredViewAsType(source, R.id.search_freguesia_clear, "field 'imgClearFreguesia'", ImageView.class);
    target.containerDistrito = Utils.findRequiredViewAsType(source, R.id.container_distrito, "field 'containerDistrito'", RelativeLayout.class);
    target.containerConcelho = Utils.findRequiredViewAsType(source, R.id.container_concelho, "field 'containerConcelho'", RelativeLayout.class);
    target.containerFreguesia = Utils.findRequiredViewAsType(source, R.id.container_freguesia, "field 'containerFreguesia'", RelativeLayout.class);
    target.containerListDistrito = Utils.findRequiredViewAsType(source, R.id.container_distrito_list, "field 'containerListDistrito'", LinearLayout.class);
    target.containerListConcelho = Utils.findRequiredViewAsType(source, R.id.container_concelho_list, "field 'containerListConcelho'", LinearLayout.class);
    target.containerListFreguesia = Utils.findRequiredViewAsType(source, R.id.container_freguesia_list, "field 'containerListFreguesia'", LinearLayout.class);
    target.listDistrito = Utils.findRequiredViewAsType(source, R.id.list_distrito, "field 'listDistrito'", ListView.class);
    target.listConcelho = Utils.findRequiredViewAsType(source, R.id.list_concelho, "field 'listConcelho'", ListView.class);
    target.listFreguesia = Utils.findRequiredViewAsType(source, R.id.list_freguesia, "field 'listFreguesia'", ListView.class);
    target.tvDistritoListTitle = Utils.findRequiredViewAsType(source, R.id.distrito_list_title, "field 'tvDistritoListTitle'", TextView.class);
    target.tvConcelhoListTitle = Utils.findRequiredViewAsType(source, R.id.concelho_list_title, "field 'tvConcelhoListTitle'", TextView.class);
    target.tvFreguesiaListTitle = Utils.findRequiredViewAsType(source, R.id.freguesia_list_title, "field 'tvFreguesiaListTitle'", TextView.class);
    target.applyFilterButton = Utils.findRequiredViewAsType(source, R.id.apply_filter_bt, "field 'applyFilterButton'", Button.class);
    target.clearFilter = Utils.findRequiredViewAsType(source, R.id.clear_filter_container, "field 'clearFilter'", RelativeLayout.class);
  }

  /**
   * Subclasses that override this must call super, as CallSuper demands.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and cleared before the null-outs, so a second call sees null
    // and throws instead of silently repeating the work.
    FilterODFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment stops holding references to the old views here, so any later use of these
    // fields fails with a null pointer.
    target.etDistrito = null;
    target.imgClearDistrito = null;
    target.etConcelho = null;
    target.imgClearConcelho = null;
    target.etFreguesia = null;
    target.imgClearFreguesia = null;
    target.containerDistrito = null;
    target.containerConcelho = null;
    target.containerFreguesia = null;
    target.containerListDistrito = null;
    target.containerListConcelho = null;
    target.containerListFreguesia = null;
    target.listDistrito = null;
    target.listConcelho = null;
    target.listFreguesia = null;
    target.tvDistritoListTitle = null;
    target.tvConcelhoListTitle = null;
    target.tvFreguesiaListTitle = null;
    target.applyFilterButton = null;
    target.clearFilter = null;
  }
}
