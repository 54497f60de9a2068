/*
 * Shows the tutorial as swipeable image pages and then opens MainActivity. onCreate builds one
 * slide name per configured slide, tutorial_1 up to tutorial_N, and the inner pager adapter
 * resolves each name to a drawable when the page is created. A TabLayout shows one dot per page. A
 * page listener switches the button to the end label only when the last page has settled, and the
 * button, whatever its label, records the tutorial as done and moves on.
 */
package pt.beware.buscore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

/**
 * <h1>TutorialActivity</h1>
 * <p>Página de tutorial com vários slides</p>
 */
public class TutorialActivity extends AppCompatActivity {

    /**
     * Holds this activity and is used by setupLayoutForNavbar.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Its length sets both the page count and the width of the dot strip.
     */
    private String[] slides;
    private ViewPager vp;
    private RelativeLayout tutorialContainer;

    //##----------------------------------------------------------###
    //##-------------------- Activity lifecycle ------------------###
    //##----------------------------------------------------------###
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get context
        context = this;

        // Adjust layout to display behind status bar
        Utils.adjustLayoutWindow(getWindow());

        // Set layout
        setContentView(R.layout.activity_tutorial);

        // Builds the slide names from the configured number of slides
        slides = new String[Config.getProfile().getTutorialSlideNumber()];
        // For example, 3 slides give tutorial_1, tutorial_2 and tutorial_3. A count of zero gives
        // an empty pager.
        for (int i = 0; i < slides.length; i++)
            slides[i] = "tutorial_" + (i + 1);


        // Used by the adapter to inflate each page.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Initialize view pager
        tutorialContainer = findViewById(R.id.tutorial_container);
        vp = findViewById(R.id.viewPager);
        final TabLayout tabLayout = findViewById(R.id.tabDots);
        // With autoRefresh true, the dots follow the adapter that is set further down.
        tabLayout.setupWithViewPager(vp, true);

        // Set width of tab dots
        ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Each dot gets 3% of the screen width, truncated before multiplying. For example, 1080 px
        // wide and 4 slides gives (int) 32.4 = 32, times 4 = 128 px.
        layoutParams.width = (int) (width * 0.03) * slides.length;
        tabLayout.setLayoutParams(layoutParams);

        vp.setAdapter(new MyPagesAdapter());

        // Set click listener to finish tutorial button to go to next activity
        final Button finishTutorialBtn = findViewById(R.id.tutorial_btn_end);
        // The same handler runs on every page, so before the last page the button acts as skip.
        finishTutorialBtn.setOnClickListener(this::goToNextActivity);

        // Set on pager changing listener
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Change button action if it's last slide
                if (position == (slides.length - 1) && positionOffset == 0) {
                    finishTutorialBtn.setText(R.string.tutorial_end_button_text);
                } else {
                    finishTutorialBtn.setText(R.string.tutorial_skip_button_text);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupLayoutForNavbar();
    }

    @Override
    public void onBackPressed() {
        // Leaves without marking the tutorial done, so SplashScreen shows it again on a later
        // start.
        finish();
    }

    //##----------------------------------------------------------###
    //##-------------------------- Methods -----------------------###
    //##----------------------------------------------------------###
    private void setupLayoutForNavbar() {
        // Follows the same inset logic as SplashScreen but pads only the tutorial container. Any
        // failure is caught and printed.
        try {
            int nbh = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nbh = getWindow()
                        .getDecorView()
                        .getRootWindowInsets()
                        .getSystemWindowInsetBottom();
            } else {
                // Get the height of the navigation bar (if it's shown)
                @SuppressLint("InternalInsetResource") int resourceId = this.context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    nbh = context.getResources().getDimensionPixelSize(resourceId);
                }
            }

            if (nbh > 0) {
                tutorialContainer.setPadding(0, 0, 0, nbh);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    class MyPagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return slides.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, then attached below at index 0.
            View v = inflater.inflate(R.layout.activity_tutorial_page, null);

            String file = slides[position];
            // getIdentifier returns 0 if no drawable has this name.
            int imageResource = getResources().getIdentifier(file, "drawable", getPackageName());
            ImageView img = v.findViewById(R.id.imgTutorial);
            img.setImageResource(imageResource);

            // The returned view is the page key that isViewFromObject compares against.
            container.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private void goToNextActivity(View v) {
        // Records the tutorial as done before opening MainActivity, so SplashScreen skips it next
        // time.
        SPManager.setDoneTutorial(true);

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        // Disables the transition animation.
        overridePendingTransition(0, 0);

        finish();
    }

}
