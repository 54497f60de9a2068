/*
 * Lists information entries. On view creation it sets the title bar, reads the categories from
 * Data and adds one tappable row per display menu of each category. Tapping a row stores that
 * entry in SharedObjects and pushes InfoItemFragment, which reads it back. A single lazily created
 * instance is returned by getInstance. A static weak reference lets other code reach the live
 * fragment to call refreshMenus.
 */
package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.InfoCategory;
import pt.beware.buscore.domain.InfoCategoryContent;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.utils.Utils;

public class InfoFragment extends Fragment {

    @BindView(R.id.layout)
    LinearLayout layout;

    /**
     * Created on the first getInstance call and returned by every later one for the life of the
     * process.
     */
    private static InfoFragment currentInstance = null;
    private View fragmentView;
    /**
     * Set in onCreateView. Being weak, it lets holders call refreshMenus without keeping the
     * fragment alive.
     */
    public static WeakReference<InfoFragment> instance;
    private MainActivity activity;
    /**
     * Kept so showMenus can inflate rows later, including when refreshMenus is called from
     * outside.
     */
    private LayoutInflater inflater;
    private List<InfoCategory> infoCategories;

    public static InfoFragment getInstance() {
        if (currentInstance == null) {
            currentInstance = new InfoFragment();
        }

        return currentInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_info, container, false);
        ButterKnife.bind(this, fragmentView);

        activity = (MainActivity) getActivity();
        if (activity == null) {
            return fragmentView;
        }

        activity.showActionBarWithTitle(activity.getResources()
                .getString(R.string.title_informations), -1, R.color.white, false);

        this.inflater = inflater;
        // Set before refreshMenus so the reference is in place as soon as rows exist.
        instance = new WeakReference<>(this);
        refreshMenus();

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentView = null;
    }

    public void refreshMenus() {
        // Only rebuilds rows while the fragment is added to an activity.
        if (isDetached() || !isAdded()) return;
        infoCategories = Data.getInstance().getInfoCategories();
        showMenus();
    }

    public void showMenus() {
        // Removes the old rows first so a refresh does not duplicate them.
        layout.removeAllViews();
        if (infoCategories == null) {
            Utils.print("INFORMATIONS ARE NULL!!!!!");
        } else {
            Utils.print("Got informations with " + infoCategories.size() + " main categories");

            for (final InfoCategory category : infoCategories) {
                // A category whose menus are null adds no rows. Rows come from getDisplayMenus, so
                // the logged count can differ from the number of rows added.
                if (category.getMenus() == null) continue;
                Utils.print("Got informations with " + category.getMenus().size() + " secondary categories");
                List<InfoCategoryContent> menus = category.getDisplayMenus();
                for (final InfoCategoryContent content : menus) {
                    View subView = inflater.inflate(R.layout.item_info_row, layout, false);
                    ((TextView) subView.findViewById(R.id.text)).setText(content.getTitle());
                    // The entry is stored before the transaction so InfoItemFragment's
                    // onCreateView finds it.
                    subView.setOnClickListener(v -> {
                        SharedObjects.getInstance().setInfoCategoryContent(content);

                        Fragment fragment = InfoItemFragment.getInstance();
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out)
                                .replace(R.id.main_fragment_container, fragment, "INFORMATION_ITEM_FRAGMENT")
                                .addToBackStack(null).commit();
                    });

                    // Inflating with the LinearLayout as parent gives LinearLayout.LayoutParams,
                    // so the cast holds. The 10 is in pixels.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) subView.getLayoutParams();
                    params.topMargin = 10;
                    subView.setLayoutParams(params);
                    layout.addView(subView);
                }
            }
        }
    }
}
