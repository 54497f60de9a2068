/*
 * Shows the contact list from Data as a vertical table. refresh clears the table and calls
 * createRow once per contact; createRow adds a bold title, then one block per item through
 * addSubLayout, grouped by type in a fixed order. Phone, email, coordinate and link items are
 * underlined and clickable, and their intents go through openOrTell, so a missing handler ends in
 * an error toast. A phone tap goes through getCallDialog, which keeps the number in phoneNumber so
 * onRequestPermissionsResult can reopen the dialog once the call permission is granted. The
 * hosting activity must be a MainActivity, since it supplies the action bar, toasts and dialogs.
 */
package pt.beware.buscore.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.MyINFOContact;
import pt.beware.buscore.domain.MyINFOContactItem;
import pt.beware.buscore.utils.Utils;

public class ContactsFragment extends Fragment {

    /**
     * Filled by ButterKnife.bind in onCreateView; each contact adds one child to it, and refresh
     * clears it before rebuilding.
     */
    @BindView(R.id.table)
    TableLayout table;

    /**
     * Set in onCreateView from getActivity(); the cast means a host that is not a MainActivity
     * makes onCreateView throw ClassCastException.
     */
    private MainActivity activity;
    /**
     * Kept from onAttach and used for the call-permission checks in getCallDialog.
     */
    private Context context;
    /**
     * Set in onCreateView to the fragment whose view was last created; being weak, it does not
     * keep that fragment alive.
     */
    public static WeakReference<ContactsFragment> instance;
    public boolean detached = false;
    /**
     * Number of the last phone item tapped, kept so onRequestPermissionsResult can show the dialog
     * for the same number after the permission prompt.
     */
    private String phoneNumber;

    /**
     * Sent with the call-permission request and matched in onRequestPermissionsResult; results
     * with other codes are ignored there.
     */
    private final static int REQUEST_CODE_PHONE_CALL_PERMISSION = 11;

    private static ContactsFragment currentInstance;

    /**
     * Returns one shared fragment, creating it on the first call; later calls return the same
     * object for as long as currentInstance holds it.
     */
    public static ContactsFragment getInstance() {
        if (currentInstance == null) {
            currentInstance = new ContactsFragment();
        }
        return currentInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        ButterKnife.bind(this, view);
        activity = (MainActivity) getActivity();
        // With no activity the bare layout is returned: no rows are built, the action bar is left
        // as it is and instance is not updated.
        if (activity == null) {
            return view;
        }

        //After UI initialization
        refresh();

        // Assigned only after refresh has filled the table.
        instance = new WeakReference<>(this);

        //Adjust the ActionBar
        activity.showActionBarWithTitle(activity.getResources().getString(R.string.title_contacts), -1, R.color.white, true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so context is set by the time any row can be tapped.
        this.context = context;
    }

    /*      CUSTOM METHODS      */

    public void refresh() {

        // Returns without touching the table when the fragment is not added or is detached, since
        // createRow calls getResources, which throws for a fragment not attached to an activity.
        if (isDetached() || !isAdded()) {
            return;
        }

        // A null or empty list leaves the table empty after the clear below.
        List<MyINFOContact> contacts = Data.getInstance().getAllContacts();

        // Rows are rebuilt from scratch, so calling refresh twice does not duplicate them.
        if (table != null) {
            table.removeAllViews();
        }


        if (contacts !=null) {
            // The index lets createRow leave the first group without top padding; three contacts
            // get top paddings of 0, 30 dp and 30 dp.
            for (int i = 0; i < contacts.size(); i++) {
                MyINFOContact contact = contacts.get(i);
                createRow(contact, i);
            }
        }

    }

    /**
     * Builds one vertical group for a contact, a bold title in the app colour with a 10 dp gap
     * below it and then the contact's items, and appends it to the table.
     */
    private void createRow(MyINFOContact contact, int position) {

        // titleSize stays a float while the other two sizes are truncated to whole pixels; all
        // three are applied with COMPLEX_UNIT_PX because getDimension already returns pixels.
        float titleSize = getResources().getDimension(R.dimen.contact_title);
        int subtitleSize = (int) getResources().getDimension(R.dimen.contact_subtitle);
        int valueSize = (int) getResources().getDimension(R.dimen.contact_value);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 30 dp and 10 dp converted to pixels for this screen, e.g. 60 and 20 px at density 2.0;
        // the cast drops any fraction.
        int separatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics);
        int internalSeparatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);

        LinearLayout groupLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams groupLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The first group sits flush with the top of the table; each later one gets
        // separatorHeight as top padding to space the groups apart.
        if (position != 0) {
            groupLayout.setPadding(0, separatorHeight, 0, 0);
        }
        groupLayout.setOrientation(LinearLayout.VERTICAL);
        groupLayout.setLayoutParams(groupLayoutParams);

        TextView mTitleTv = new TextView(getActivity());
        LinearLayout.LayoutParams mTitleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTitleLp.bottomMargin = internalSeparatorHeight;
        mTitleTv.setLayoutParams(mTitleLp);
        mTitleTv.setTypeface(null, Typeface.BOLD);
        mTitleTv.setTextColor(getResources().getColor(R.color.app_first_color));
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        mTitleTv.setText(contact.getTitle());
        groupLayout.addView(mTitleTv);

        // Items are looked up by type rather than iterated from the map, so they appear as
        // address, phone, email, fax, other, coordinates, link whatever the map's own order; a
        // type with no list is skipped.
        HashMap<MyINFOContactItem.CONTACT_TYPE, ArrayList<MyINFOContactItem>> items = contact.getContacts();

        ArrayList<MyINFOContactItem> addresses = items.get(MyINFOContactItem.CONTACT_TYPE.ADDRESS);
        if (addresses != null) {
            for (MyINFOContactItem item : addresses) {
                addSubLayout(internalSeparatorHeight, subtitleSize, item, groupLayout, valueSize);
            }
        }

        ArrayList<MyINFOContactItem> phones = items.get(MyINFOContactItem.CONTACT_TYPE.PHONE);
        if (phones != null) {
            for (MyINFOContactItem item : phones) {
                addSubLayout(internalSeparatorHeight, subtitleSize, item, groupLayout, valueSize);
            }
        }

        ArrayList<MyINFOContactItem> email = items.get(MyINFOContactItem.CONTACT_TYPE.EMAIL);
        if (email != null) {
            for (MyINFOContactItem item : email) {
                addSubLayout(internalSeparatorHeight, subtitleSize, item, groupLayout, valueSize);
            }
        }

        ArrayList<MyINFOContactItem> fax = items.get(MyINFOContactItem.CONTACT_TYPE.FAX);
        if (fax != null) {
            for (MyINFOContactItem item : fax) {
                addSubLayout(internalSeparatorHeight, subtitleSize, item, groupLayout, valueSize);
            }
        }

        ArrayList<MyINFOContactItem> other = items.get(MyINFOContactItem.CONTACT_TYPE.OTHER);
        if (other != null) {
            for (MyINFOContactItem item : other) {
                addSubLayout(internalSeparatorHeight, subtitleSize, item, groupLayout, valueSize);
            }
        }

        ArrayList<MyINFOContactItem> coordinates = items.get(MyINFOContactItem.CONTACT_TYPE.COORDINATES);
        if (coordinates != null) {
            for (MyINFOContactItem item : coordinates) {
                addSubLayout(internalSeparatorHeight, subtitleSize, item, groupLayout, valueSize);
            }
        }

        ArrayList<MyINFOContactItem> link = items.get(MyINFOContactItem.CONTACT_TYPE.LINK);
        if (link != null) {
            for (MyINFOContactItem item : link) {
                addSubLayout(internalSeparatorHeight, subtitleSize, item, groupLayout, valueSize);
            }
        }

        // Groups are appended, so the table keeps the order of the list from Data.
        table.addView(groupLayout);
    }

    /**
     * Adds one item as two stacked text views, a bold black type label at subtitle size above the
     * item's title at value size, inside a vertical layout with a 10 dp bottom margin. The switch
     * then sets the label and, for clickable types, link colour, underline and a tap action.
     */
    private void addSubLayout(int internalSeparatorHeight, int subtitleSize, MyINFOContactItem item, LinearLayout groupLayout, int valueSize) {



            TextView mTitlePlatformTv = new TextView(activity);
            TextView mTitleNumberTv = new TextView(activity);

            LinearLayout mPhoneLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams mPhoneLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mPhoneLayout.setOrientation(LinearLayout.VERTICAL);
            mPhoneLayoutParams.bottomMargin = internalSeparatorHeight;
            mPhoneLayout.setLayoutParams(mPhoneLayoutParams);

            // Both text views share this one params object, each taking full width and wrapping
            // its height.
            LinearLayout.LayoutParams mTitleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            mTitlePlatformTv.setLayoutParams(mTitleLp);
            mTitlePlatformTv.setTextColor(Color.BLACK);
            mTitlePlatformTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);
            mTitlePlatformTv.setTypeface(ResourcesCompat.getFont(activity, R.font.lato_black));
            mPhoneLayout.addView(mTitlePlatformTv);

            mTitleNumberTv.setLayoutParams(mTitleLp);
            // Set as plain text first; the clickable cases below replace it with an underlined
            // copy of the same title.
            mTitleNumberTv.setText(item.getTitle());
            mTitleNumberTv.setTextColor(Color.BLACK);
            mTitleNumberTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
            mPhoneLayout.addView(mTitleNumberTv);

            // The block is added before the switch runs; the switch only changes texts, colours
            // and listeners of views already in place.
            groupLayout.addView(mPhoneLayout);

            // item.getTitle() is the text the user sees and item.getValue() is what a tap acts on,
            // so the shown text and the dialled number, address or link can differ.
            switch (item.getContactType()) {
                case ADDRESS:
                    mTitlePlatformTv.setText(R.string.contacs_address_title);
                    break;
                case PHONE:
                    mTitlePlatformTv.setText(R.string.contacs_phone_title);
                    mTitleNumberTv.setTextColor(getResources().getColor(R.color.contact_link_color));
                    SpannableString spanString = new SpannableString(item.getTitle());
                    spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                    mTitleNumberTv.setText(spanString);
                    // A tap does not call at once; getCallDialog checks the call permission and
                    // asks for confirmation first.
                    mTitleNumberTv.setOnClickListener(v -> getCallDialog(item.getValue()));
                    break;
                case FAX:
                    mTitlePlatformTv.setText(R.string.contacs_fax_title);
                    break;
                case EMAIL:
                    mTitlePlatformTv.setText(R.string.contacs_email_title);
                    mTitleNumberTv.setTextColor(getResources().getColor(R.color.contact_link_color));
                    SpannableString spanEmailString = new SpannableString(item.getTitle());
                    spanEmailString.setSpan(new UnderlineSpan(), 0, spanEmailString.length(), 0);
                    mTitleNumberTv.setText(spanEmailString);
                    // Opens any ACTION_SEND handler with the value as the recipient; without one
                    // the user is told, as for a link.
                    mTitleNumberTv.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        String[] recipients = new String[]{item.getValue()};
                        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                        openOrTell(intent);
                    });
                    break;
                // OTHER items keep an empty label and plain text with no tap action.
                case OTHER:
                    break;
                case COORDINATES:
                    mTitlePlatformTv.setText(R.string.contacs_coordinates_title);
                    mTitleNumberTv.setTextColor(getResources().getColor(R.color.contact_link_color));
                    SpannableString spanCoordinatesString = new SpannableString(item.getTitle());
                    spanCoordinatesString.setSpan(new UnderlineSpan(), 0, spanCoordinatesString.length(), 0);
                    mTitleNumberTv.setText(spanCoordinatesString);
                    mTitleNumberTv.setOnClickListener(v -> {

                        PackageManager packageManager = getActivity().getPackageManager();
                        // Version stays empty if Maps is not installed or cannot be queried. The
                        // empty string then fails the "7." check and the intent is still sent;
                        // without Maps the user is told, as for a link.
                        String version = "";
                        try {
                            PackageInfo pinfo = packageManager.getPackageInfo("com.google.android.apps.maps", 0);
                            version = pinfo.versionName;
                        } catch (Exception ignore) {
                        }

                        // When the installed version begins with "7." only a warning toast is
                        // shown and no intent is sent.
                        if (version.startsWith("7.")) {
                            activity.showAlertToast(getString(R.string.warning_update_googlemaps));
                        } else {
                            // The value becomes the query of a geo URI centred on 0,0; a value
                            // "38.7,-9.1" gives geo:0,0?q=38.7,-9.1.
                            String url = "geo:0,0?q=" + item.getValue();

                            Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // The class name targets the Maps activity directly, so no chooser
                            // appears and a missing activity raises ActivityNotFoundException,
                            // which openOrTell handles.
                            navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                            openOrTell(navigation);
                        }
                    });
                    break;
                // Links get no type label; only the underlined title shows.
                case LINK:
                    mTitleNumberTv.setTextColor(getResources().getColor(R.color.contact_link_color));
                    SpannableString spanLinkString = new SpannableString(item.getTitle());
                    spanLinkString.setSpan(new UnderlineSpan(), 0, spanLinkString.length(), 0);
                    mTitleNumberTv.setText(spanLinkString);
                    mTitleNumberTv.setOnClickListener(v -> {

                        String value = item.getValue();
                        if (!value.startsWith("http://") && !value.startsWith("https://")) {

                            value = "http://" + value;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                        openOrTell(intent);
                    });
                    break;
                default:
                    break;

        }
    }

    /**
     * Starts the intent; on a device with no app for it the user is told, as for a link.
     */
    private void openOrTell(Intent intent) {
        // Only ActivityNotFoundException is caught; its stack trace is printed before the error
        // toast.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            activity.showErrorToast(getString(R.string.toast_error_opening_link));
        }
    }

    /**
     * With the call permission held, shows a yes/no dialog whose yes action places the call to
     * tel: plus the number; without it, only requests the permission and relies on
     * onRequestPermissionsResult to come back here.
     */
    private void getCallDialog(String phone) {

        // Stored before the permission branch so the number survives until the permission result
        // arrives.
        phoneNumber = phone;

        if (Utils.hasCallPhonePermission(context)) {
            activity.showYesNoDialog(getResources().getString(R.string.contacs_calling_title),
                    getResources().getString(R.string.contacs_calling_string) + " " + phone + "?", getResources().getString(R.string.contacs_calling_yes),
                    getResources().getString(R.string.contacs_calling_no), () -> {
                        // ACTION_CALL places the call straight away, without the dialler's own
                        // confirmation, which is why the yes/no dialog comes first and why the
                        // call permission is needed.
                        Intent intent = new Intent("android.intent.action.CALL");
                        intent.setData(Uri.parse("tel:" + phone));
                        // A device that makes no calls (a tablet) says so, as for a link.
                        openOrTell(intent);
                    }, null);
        } else if (!Utils.hasCallPhonePermission(context)) {
            Utils.requestCallPhonePermission(this,REQUEST_CODE_PHONE_CALL_PERMISSION);
        } else {
            activity.showErrorToast(getString(R.string.no_location_permission_string));
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // A denial, or an empty result array when the request is interrupted, does nothing; a
        // grant reopens the dialog for the stored phoneNumber, so the user does not have to tap
        // again.
        if (requestCode == REQUEST_CODE_PHONE_CALL_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                getCallDialog(phoneNumber);
            }
        }
    }

}
