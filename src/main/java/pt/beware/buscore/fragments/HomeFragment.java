/*
 * Runs the app's home screen. It shows a menu icon, search, near-me and favorites buttons, an
 * unseen-notification badge and, when the profile supports it, the current CIC. While the fragment
 * is resumed it tracks the device position through the fused location provider. The near-me flow
 * waits for a first fix, asks SharedObjects for stops within DISTANCE and opens NextStopsFragment
 * with them. Each button disables itself when tapped and onResume re-enables it. The inflated view
 * is cached across view re-creations, so a return from a pushed screen reuses the same views.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.NetworkManager;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.data.VersionsManager;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

public class HomeFragment extends Fragment {

    @BindView(R.id.img_home)
    ImageView homeImage;

    @BindView(R.id.home_container)
    LinearLayout homeContainer;

    @BindView(R.id.tv_home_name)
    TextView name;

    @BindView(R.id.home_menu_icon)
    ImageView menu;

    @BindView(R.id.home_btn_search)
    RelativeLayout searchButton;

    @BindView(R.id.home_btn_near_me)
    RelativeLayout nearMeButton;

    @BindView(R.id.home_btn_favorites)
    RelativeLayout favoritesButton;

    @BindView(R.id.notification_tv)
    TextView notificationTextView;

    @BindView(R.id.container_notification)
    RelativeLayout notificationContainer;

    @BindView(R.id.cic_tv)
    TextView cicTextView;

    @BindView(R.id.cic_container)
    RelativeLayout cicContainer;

    /**
     * Once set, this view is reused: onCreateView returns it without inflating or binding again,
     * so the bound fields keep pointing at the first inflated views.
     */
    private View fragmentView;
    private MainActivity activity;
    private FragmentManager fragmentManager;
    /**
     * Radius handed to getNearestStopsByDistance in nearMeAction.
     */
    private static int DISTANCE = 2000;
    /**
     * Newest known position. The last-location listener and locationCallback write it, and
     * nearMeAction reads it. It stays null until a first fix arrives.
     */
    private Location currentLocation;
    /**
     * Created in startLocationUpdates. It stays null when updates were never started, which is
     * what onPause checks.
     */
    private FusedLocationProviderClient locationClient;

    /**
     * Links the permission request made in nearMeAction to the matching branch in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a later view creation, such as after back navigation, the entrance animation has
        // already played, so the image is set straight to its raised position.
        if (fragmentView != null) {
            //Restore UI state if possible
            activity.showNoActionBar();
            activity.enableSwipe();
            moveUpImage(false, 0);
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, fragmentView);

        // If the fragment is not attached, the bare view is returned with no listeners and no
        // entrance animation.
        activity = (MainActivity) getActivity();
        if (activity == null) {
            return fragmentView;
        }

        fragmentManager = activity.getSupportFragmentManager();
        activity.showNoActionBar();
        activity.enableSwipe();
        menu.setColorFilter(getResources().getColor(R.color.menuIcon));

        setListeners();
        // Hides the container, then after 500 ms slides it up over 500 ms; moveUpImage then raises
        // the image over 500 / 2 = 250 ms.
        moveUpView(homeContainer, 500, 500);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the search state the activity holds, so every search started from home begins
        // empty.
        activity.deselectAllNavIcons();
        activity.clearLine();
        activity.clearOrigin();
        activity.clearDestination();
        activity.clearOriginFilters();
        activity.clearDestinationFilters();
        activity.setDepartureDate(null);
        activity.setReturnDate(null);
        // Re-enables the buttons that each action disabled on tap. This is the path back from the
        // fragments those actions pushed.
        searchButton.setClickable(true);
        nearMeButton.setClickable(true);
        favoritesButton.setClickable(true);
        cicContainer.setClickable(true);

        // Without permission, updates start only after a grant, in onRequestPermissionsResult.
        if (Utils.hasLocationPermission(activity)) {
            startLocationUpdates();
        }

        if (Config.getProfile().notificationsEnabled()) {
            checkNotifications();
        }

        // The CIC row is shown only when the profile supports CICs and a current CIC is stored.
        // Otherwise it is hidden, and setListeners then attached no click listener either.
        if (Config.getProfile().hasCICs() && SPManager.getCurrentCIC() != null) {
            cicContainer.setVisibility(View.VISIBLE);
            cicTextView.setText(SPManager.getCurrentCIC().getName());
            NetworkManager.getInstance(activity.getBusServices()).updateCICs();
        } else {
            cicContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The updates that onResume starts are stopped here, so no fix is sought and the callback
        // does not keep this fragment while the screen is away.
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The CIC click listener is attached under the same profile check that onResume uses to decide
     * the row's visibility.
     */
    private void setListeners() {
        menu.setOnClickListener(v -> activity.openMenu());

        searchButton.setOnClickListener(v -> searchAction());

        nearMeButton.setOnClickListener(v -> nearMeAction());

        favoritesButton.setOnClickListener(v -> favoritesAction());

        if (Config.getProfile().hasCICs()) {
           cicContainer.setOnClickListener(v -> showCICListAction());
        }
    }

    /**
     * Hides the view at once, then after delay ms shows it with the bottom-to-top translate at the
     * given duration and overshoot tension 0.5, and starts raising the image. If scheduling
     * throws, the view is just made visible so it is not left hidden.
     */
    private void moveUpView(View view, int delay, int duration) {
        try {
            // When you need to hide a view, hide it instantly without animation
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }

            // Delay showing next view to give time to animate
            new Handler().postDelayed(() -> {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_bottom_to_top);
                animation.setDuration(duration);
                animation.setInterpolator(new OvershootInterpolator(0.5f));
                view.setVisibility(View.VISIBLE);
                view.setAnimation(animation);
                view.startAnimation(animation);

                moveUpImage(true, duration);
            }, delay);
        } catch (Throwable ex) {
            ex.printStackTrace();
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lifts homeImage by 50 dp. When animated, it takes duration / 2 ms after a 100 ms delay (500
     * gives 250). Otherwise the offset is set at once.
     */
    private void moveUpImage(boolean animate, int duration) {
        if (animate) {
            homeImage.animate()
                    .translationY(-Utils.dpToPx(50))
                    .setDuration(duration / 2)
                    .setStartDelay(100)
                    .start();
        } else {
            homeImage.setTranslationY(-Utils.dpToPx(50));
        }
    }

    /**
     * Shows the count of unseen notifications in the badge, or hides the badge when there are
     * none. If the profile disables notifications it returns early and leaves the badge unchanged.
     */
    public void checkNotifications() {
        if (!Config.getProfile().notificationsEnabled()) return;

        if (activity.hasUnseenNotifications()) {
            notificationContainer.setVisibility(View.VISIBLE);
            List<BNotification> notifications = activity.getUnseenNotifications();
            notificationTextView.setText(String.valueOf(notifications.size()));
        } else {
            notificationContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The button is disabled before the commit so a second tap cannot push a second fragment.
     * Because the transaction is on the back stack, Back returns here and onResume re-enables it.
     */
    private void searchAction() {
        searchButton.setClickable(false);

        fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                .replace(R.id.main_fragment_container, SearchFragment.getInstance(), "SEARCH_FRAGMENT")
                .addToBackStack(null).commit();
    }

    /**
     * Has three outcomes. With no permission it asks for it. With a provider on it either searches
     * with the current fix or retries later. With all providers off it shows an alert.
     */
    private void nearMeAction() {
        // A retry that comes after the screen was left stops here; onResume makes the button
        // clickable again.
        if (!isAdded()) return;

        nearMeButton.setClickable(false);

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // The button stays disabled until onRequestPermissionsResult sets it clickable again.
        if (!Utils.hasLocationPermission(getContext())) {
            Utils.requestLocationPermission(this, REQUEST_CODE_LOCATION_PERMISSION);
        } else if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            // Until a first fix arrives this retries every 500 ms while the screen is shown; the
            // button stays disabled during the wait.
            if (currentLocation != null) {
                activity.showProcessingDialog(R.string.searching_next_stops);
                // Stores the ShowFromUserLocation parameter as true before the stop list opens.
                SPManager.setParameter(activity, "ShowFromUserLocation", true);

                List<Stop> nearest =
                        SharedObjects.getInstance().getNearestStopsByDistance(DISTANCE, currentLocation);
                nextStops(nearest);
            } else {
                activity.showInfoToast(getString(R.string.loading_near_stops), 300);
                // Retries every 500 ms until a fix arrives, re-checking permission and providers
                // on each pass.
                new Handler().postDelayed(this::nearMeAction, 500);
            }
        } else {
            // GPS and network providers are both off, or there is no LocationManager, so the user
            // is alerted and can tap again.
            activity.showAlertToast(getString(R.string.location_disabled));
            nearMeButton.setClickable(true);
        }
    }

    private void favoritesAction() {
        favoritesButton.setClickable(false);

        fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                .replace(R.id.main_fragment_container, FavoriteListFragment.getInstance(), "FAVORITE_LIST_FRAGMENT")
                .addToBackStack(null).commit();
    }

    private void showCICListAction() {
        cicContainer.setClickable(false);

        fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                .replace(R.id.main_fragment_container, CICListFragment.getInstance("fromMain", VersionsManager.getCICs()), "CIC_LIST_FRAGMENT")
                .addToBackStack(null).commit();
    }

    /**
     * Requests high-accuracy updates with a 50 ms interval and fastest interval. Before
     * subscribing, it seeds currentLocation from the last known position, which may be null. Each
     * call builds a new client, and onPause removes the callback from the newest one.
     */
    private void startLocationUpdates() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(50);
        locationRequest.setFastestInterval(50);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationClient = LocationServices.getFusedLocationProviderClient(activity);

        // The listener is tied to the activity, so it is dropped if the activity stops before the
        // result arrives.
        locationClient.getLastLocation().addOnSuccessListener(activity, this::setCurrentLocation);

        // A null looper delivers the callback on the calling thread's looper, here the main
        // thread.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Keeps only the newest location of each batch and ignores null results.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            currentLocation = locationResult.getLastLocation();
        }
    };

    private void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    /**
     * A denial, or empty results from a cancelled dialog, leaves updates off. In every case for
     * this request code the button becomes clickable again at the end.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
                nearMeAction();
            }

            nearMeButton.setClickable(true);
        }
    }

    /**
     * Dismisses the progress dialog first so it never outlives the search; with no connection
     * nothing opens, and on every path the button becomes clickable again.
     */
    private void nextStops(final List<Stop> fullStops) {
        activity.dismissProcessingDialog();

        if (!Utils.isInternetAvailable()) {
            activity.showAlertToast(getResources().getString(
                    R.string.main_search_no_internet), Snackbar.LENGTH_LONG);
            nearMeButton.setClickable(true);
            return;
        }

        // For a null or empty list it shows a toast and opens nothing.
        if (fullStops == null || fullStops.size() == 0) {
            activity.showInfoToast(getResources().getString(
                    R.string.no_stops_nearby), Snackbar.LENGTH_LONG);
        } else {
            Bundle bundle = new Bundle();
            // The cast needs the list to be an ArrayList of Parcelable stops; any other List type
            // throws ClassCastException here.
            bundle.putParcelableArrayList(NextStopsFragment.ORIGIN_STOP_LIST, (ArrayList<? extends Parcelable>) fullStops);
            Fragment fragment = NextStopsFragment.getInstance("");
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                    .replace(R.id.main_fragment_container, fragment, "NEXT_STOPS_FRAGMENT")
                    .addToBackStack(null).commit();
        }

        nearMeButton.setClickable(true);
    }
}
