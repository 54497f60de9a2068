/*
 * Shows one information entry as HTML. It reads the entry that an InfoFragment row stored in
 * SharedObjects and adds a transparent WebView, filling the layout, that loads the entry's
 * content. The title bar shows the entry's title, or its parent's title when that is empty. When
 * the entry is null the view stays blank and the title is untouched. onDestroy clears the shared
 * entry.
 */
package pt.beware.buscore.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.InfoCategoryContent;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.utils.Utils;

public class InfoItemFragment extends Fragment {

    /**
     * Lazily created once and returned by every getInstance call.
     */
    private static InfoItemFragment instance = null;
    private View fragmentView;
    private MainActivity activity;

    private InfoCategoryContent infoCategoryContent;

    public static InfoItemFragment getInstance() {
        if (instance == null) {
            instance = new InfoItemFragment();
        }

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_info_item, container, false);

        activity = (MainActivity) getActivity();
        if (activity == null) {
            return fragmentView;
        }

        infoCategoryContent = SharedObjects.getInstance().getInfoCategoryContent();

        // With no entry stored, the view stays empty and the title bar keeps its previous title.
        if (infoCategoryContent == null) {
            return fragmentView;
        }

        setupWebView();
        String text = infoCategoryContent.getTitle();
        // An empty title falls back to the parent's title. With no parent, the empty text is used
        // as it is.
        if (Utils.stringIsNullOrEmpty(text)) {
            if (infoCategoryContent.getParent() != null) {
                text = infoCategoryContent.getParent().getTitle();
            }
        }

        activity.showActionBarWithTitle(text, -1, R.color.white, false);
        return fragmentView;
    }

    private void setupWebView() {
        String htmlText = infoCategoryContent.getContent();
        LinearLayout layout = fragmentView.findViewById(R.id.layout);
        // A new WebView is added on each view creation, sized to fill the layout.
        WebView webView = new WebView(getContext());
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadData(htmlText, "text/html", "utf-8");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared entry, so a later view creation shows content only if a row has stored
        // a new one.
        SharedObjects.getInstance().setInfoCategoryContent(null);
    }
}
