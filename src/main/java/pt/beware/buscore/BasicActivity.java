/*
 * Base activity for the app's screens: it caps the font scale and records itself in a static
 * context when created, then offers shared UI helpers to subclasses. These helpers are modal OK
 * and yes/no dialogs, one tracked full-screen processing dialog, snackbar "toasts" drawn from
 * custom layouts, keyboard hiding and a runtime language switch. The dialog field is shared state:
 * the processing-dialog methods set and dismiss it, showSnackBar dismisses it before showing, and
 * onStop releases it. Snackbars need a view with id main_fragment_container in the current layout,
 * and on older Android versions they use the navigation bar height set through setNavBarHeight.
 */
package pt.beware.buscore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.utils.Utils;

public class BasicActivity extends AppCompatActivity {
    private static String TAG ="BasicActivity";

    /**
     * Holds only the processing dialog; the OK and yes/no dialogs are never stored, so onStop,
     * dismissProcessingDialog and showSnackBar cannot close them.
     */
    private AlertDialog dialog;
    /**
     * Every BasicActivity overwrites this in onCreate, so it points to the most recently created
     * one; the shown code sets it only there and never clears it.
     */
    public static Context context;
    /**
     * -1 means not set yet; showSnackBar treats any value of zero or less as no bottom padding.
     */
    private int navBarHeight=-1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so getContext, which showSnackBar uses for its inflater, works
        // from the first call.
        context=this;
        adjustFontScale( getResources().getConfiguration());
    }

    @Override
    protected void onStop() {
        // The processing dialog is dismissed only when the activity is finishing or is recreated
        // (a rotation), so it survives a plain stop and does not leak its window.
        if (isFinishing() || isChangingConfigurations()) {
            if(dialog!=null) {
                dialog.dismiss();
                dialog=null;
            }
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replaces the default animation with a fade for the transition that pauses this activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Returns null, after logging a warning, until some BasicActivity subclass has run onCreate.
     */
    public static Context getContext(){
        if (context==null){
            Log.w("BasicActivity","Please setup a BasicActivity subclass!");
        }
        return context;
    }

    /**
     * Changes the given configuration in place and only lowers it; for example fontScale 1.3
     * becomes 1.2, and with density 2.0 scaledDensity becomes 2.4, so sp text is drawn at 1.2
     * times normal size. Values up to 1.2 are left as they are.
     */
    public void adjustFontScale( Configuration configuration) {
        Log.d(TAG,"fontScale="+configuration.fontScale);
        if (configuration.fontScale > 1.2) {
            Log.d(TAG,"font too big. scale down...");
            configuration.fontScale = (float) 1.2;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Refreshes the metrics from the default display before scaledDensity is overridden
            // from them.
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    public void hideKeyboard(View v){
        InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(im!=null){
            im.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * This overload takes string resource ids. The dialog cannot be cancelled, so only the button
     * closes it, and the callback may be null.
     */
    public void showOKDialog(int title,int body, int ok, Runnable okCallback){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(body);
        builder.setPositiveButton(ok, (dialog, id) -> {
            dialog.dismiss();
            if(okCallback!=null){
                okCallback.run();
            }
        });
        builder.show();
    }
    public void showOKDialog(String title,String body, String ok, Runnable okCallback){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(body);
        builder.setPositiveButton(ok, (dialog, id) -> {
            dialog.dismiss();
            if(okCallback!=null){
                okCallback.run();
            }
        });
        builder.show();
    }

    /**
     * The negative button runs noCallback and the positive button runs yesCallback; each dismisses
     * the dialog before running its callback, and either callback may be null.
     */
    public void showYesNoDialog(String title, String body, String yes, String no, Runnable yesCallback, Runnable noCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setCancelable(false);
        builder.setNegativeButton(no, (dialog, id) -> {
            dialog.dismiss();
            if(noCallback!=null){
                noCallback.run();
            }
        });
        builder.setPositiveButton(yes, (dialog, id) -> {
            dialog.dismiss();
            if(yesCallback!=null){
                yesCallback.run();
            }
        });
        builder.show();
    }

    public void showYesNoDialog(int title, int body, int yes, int no, Runnable yesCallback, Runnable noCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setCancelable(false);
        builder.setNegativeButton(no, (dialog, id) -> {
            dialog.dismiss();
            if(noCallback!=null){
                noCallback.run();
            }
        });
        builder.setPositiveButton(yes, (dialog, id) -> {
            dialog.dismiss();
            if(yesCallback!=null){
                yesCallback.run();
            }
        });
        builder.show();
    }
    public void showProcessingDialog(){
        showProcessingDialog(null);
    }
    /**
     * Dismisses any processing dialog still showing first, so only one exists at a time and the
     * field then refers to the new one.
     */
    public void showProcessingDialog(String msg){
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder =  new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.loading_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);
        dialog = builder.create();
        // Transparent background with no dimming, so only the loading layout is seen over the
        // screen.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The MATCH_PARENT size is applied after show() so that it replaces the window size the
        // dialog sets up when shown, letting it cover the whole screen.
        dialog.show();
        dialog.getWindow().setAttributes(params);
        Utils.print("showing dialog");
    }

    public void showProcessingDialog(int msg) {
        showProcessingDialog(getString(msg));
    }

    /**
     * Keeps the reference; only onStop sets the field back to null.
     */
    public void dismissProcessingDialog(){
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Utils.print("dismissing dialog");
    }

    /**
     * Saves the language through SPManager, sets the JVM default locale, then updates the
     * resources of the base context, of c and of BusCore's context. The activity is not recreated
     * here, so views already inflated keep their old text.
     */
    public void changeLanguage(String lang, Context c) {
        Locale myLocale = new Locale(lang);
        SPManager.setLanguage(lang);
        Locale.setDefault(myLocale);
        //Create a new configuration
        Configuration config= new Configuration();
        config.locale=myLocale;
        //Update the config
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        //Update the screen with new language
        c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
        //Update the screen with new language
        BusCore.getContext().getResources().updateConfiguration(config, BusCore.getContext().getResources().getDisplayMetrics());
    }

    public int getNavBarHeight() {
        return navBarHeight;
    }

    public void setNavBarHeight(int navBarHeight) {
        this.navBarHeight = navBarHeight;
    }

    /**
     * Without a duration the snackbar shows for Snackbar.LENGTH_LONG.
     */
    public void showInfoToast(String msg){
        showInfoToast(msg,Snackbar.LENGTH_LONG);
    }
    /**
     * Like showInfoToast, the error and alert variants default to Snackbar.LENGTH_LONG.
     */
    public void showErrorToast(String msg){
        showErrorToast(msg,Snackbar.LENGTH_LONG);
    }
    public void showAlertToast(String msg){
        showAlertToast(msg,Snackbar.LENGTH_LONG);
    }
    /**
     * The info, error and alert variants differ only in the layout they pass to showSnackBar.
     */
    public void showInfoToast(String msg,int duration){
        showSnackBar(msg,R.layout.toast_info,duration);
    }
    public void showErrorToast(String msg,int duration){
        showSnackBar(msg,R.layout.toast_error,duration);
    }
    public void showAlertToast(String msg,int duration){
        showSnackBar(msg,R.layout.toast_alert,duration);
    }
    /**
     * Closes the processing dialog so the message is not hidden behind it. It also throws if the
     * current layout has no view with id main_fragment_container, because Snackbar.make needs a
     * parent view.
     */
    private void showSnackBar(String msg,int layout,int duration){
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }

        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_fragment_container), msg, duration);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout)snackbar.getView();
        TextView textViewSnack = snackbarLayout.findViewById(R.id.snackbar_text);
        // Hides the snackbar's built-in text so only the custom layout shows the message.
        textViewSnack.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE );
        View view=inflater.inflate(layout,null);
        TextView textViewToast=view.findViewById(R.id.toast_text);
        textViewToast.setText(msg);
        // Above API 28 (P) no padding is used. On P and below the bottom padding is the stored
        // navigation bar height when positive: for example 48 on API 28 gives 48 px, while 48 on
        // API 29 gives 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            snackbarLayout.setPadding(0,0,0,0);
        }else{
            if (getNavBarHeight()>0) {
                snackbarLayout.setPadding(0, 0, 0, getNavBarHeight());
            }else{
                snackbarLayout.setPadding(0, 0, 0, 0);
            }
        }
        // Index 0 puts the custom view before the snackbar's own children, and the transparent
        // background lets the layout's own styling show.
        snackbarLayout.addView(view, 0);
        snackbarLayout.setBackgroundColor(getResources().getColor(R.color.transparent_color));

        snackbar.show();
        // Hides the keyboard after showing, so it does not cover the message.
        Utils.hideKeyboard(this);
    }
}
