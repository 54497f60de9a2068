package pt.beware.buscore.fragments;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;

/**
 * Scans a QR code holding a stop id and hands the matching stop to MainActivity as origin or
 * destination.
 */
public class QRCodeScannerFragment extends Fragment {

    private static final int CAMERA_REQUEST_CODE = 101;

    //List of params
    private static final String IS_ORIGIN = "IS_ORIGIN";
    /**
     * Bundle key for the operator-zone list; it is stored as a Serializable ArrayList.
     */
    private static final String OZ_LIST = "OZ_LIST";

    //List to save the passed list
    private List<OperatorZone> zones;

    //Instance of this fragment
    private static QRCodeScannerFragment fragment;

    //Instance of CodeScanner
    private CodeScanner mCodeScanner;

    //Instance of MainActivity
    private MainActivity mActivity;

    //Whether the scanned stop is set as origin (otherwise as destination)
    private boolean isOrigin;

    /**
     * Returns the shared instance without changing its arguments, so any isOrigin and list already
     * set stay in effect while it lives.
     */
    public static QRCodeScannerFragment getInstance() {
        if(fragment == null)
            fragment = new QRCodeScannerFragment();
        return fragment;
    }

    /**
     * Reuses the shared instance and replaces its arguments; setArguments throws if that instance
     * is already added and its state saved.
     */
    public static QRCodeScannerFragment newInstance(boolean isOrigin, List<OperatorZone> list) {
        if(fragment == null)
            fragment = new QRCodeScannerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_ORIGIN, isOrigin);
        // Copied into an ArrayList so it can be put in the bundle as a Serializable.
        bundle.putSerializable(OZ_LIST, new ArrayList<>(list));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, isOrigin stays false and zones stays null, and the decode loop
        // then throws on zones.size().
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            isOrigin = bundle.getBoolean(IS_ORIGIN);
            zones = (List<OperatorZone>) bundle.getSerializable(OZ_LIST);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Captured as final so the decode callback can post back to the UI thread.
        final Activity activity = getActivity();
        View root = inflater.inflate(R.layout.fragment_qrcode_scanner, container, false);
        mActivity = (MainActivity) getActivity();
        //Init QRCode Scanner
        CodeScannerView scannerView = root.findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(activity, scannerView);

        //Check if QRCode is valid
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // Decoding happens off the UI thread; the view and fragment work is moved onto it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Start validation only if the QRCode is a number
                        if(isInteger(result.getText())){
                            boolean stopFound = false;
                            // All zones are searched, and every stop whose id matches is sent, so
                            // duplicate ids lead to several sends and pops.
                            for(int i=0; i<zones.size();i++){
                                OperatorZone oz = zones.get(i);
                                for(int j=0; j<oz.getStopList().size();j++){
                                    Stop stop = oz.getStopList().get(j);
                                    //Send stop to the activity to set it as origin/destination
                                    if(stop.getId() == Integer.valueOf(result.getText())){
                                        sendStopToActivity(stop);
                                        goBack();
                                        stopFound = true;
                                    }
                                }
                            }
                            if(!stopFound){
                                showInvalidQrCodeStopToast();
                            }
                        } else {
                            showInvalidQrCodeToast();
                        }
                    }
                });
            }
        });

        // Ask for permission to use the camera if the permissions are not granted
        if(ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // The preview starts only after the grant, in onRequestPermissionsResult.
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        } else {
            mCodeScanner.startPreview();
        }
        return root;
    }


    private void showInvalidQrCodeToast() {
        mCodeScanner.stopPreview();
        ((MainActivity) getActivity()).showErrorToast(getString(R.string.toast_qrcode_error));
        // Restarts scanning 2000 ms after the error toast so the same code is not decoded again at
        // once.
        new Handler().postDelayed(() -> mCodeScanner.startPreview(), 2000);
    }

    private void showInvalidQrCodeStopToast() {
        mCodeScanner.stopPreview();
        ((MainActivity) getActivity()).showErrorToast(getString(R.string.toast_qrcode_stop_error));
        new Handler().postDelayed(() -> mCodeScanner.startPreview(), 2000);
    }

    /**
     * Check if the received qrcode is a number
     * @param str qrcode to validate
     */
    private static boolean isInteger(String str) {
        if (str == null) {
            return false;
        }
        int length = str.length();
        if (length == 0) {
            return false;
        }
        int i = 0;
        // A lone "-" is rejected; any other character outside 0-9 fails, so "+5", " 5" and "5.0"
        // are all false.
        if (str.charAt(0) == '-') {
            if (length == 1) {
                return false;
            }
            i = 1;
        }
        for (; i < length; i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        // Digits beyond the int range are no stop id, and Integer.valueOf would throw on them.
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Sends Stop to activity so it can be set as origin or destination
     * @param stop scanned stop
     */
    private void sendStopToActivity(Stop stop) {
        // Stops without a zone are ignored, though the caller still counts them as found and goes
        // back.
        if(stop == null)
            return;
        if(stop.getZone() == null)
            return;
        if (isOrigin)
            mActivity.setOrigin(stop);
        else
            mActivity.setDestination(stop);
    }

    /**
     * Pops two back stack entries after scanning the qr code
     */
    private void goBack() {
        // Two pops because this scanner was opened from a screen that itself sits on the back
        // stack above the search screen.
        mActivity.getSupportFragmentManager().popBackStack();
        mActivity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == CAMERA_REQUEST_CODE) {
            // An empty result array means the request was cancelled; the preview then stays
            // stopped.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCodeScanner.startPreview();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera stopped in onPause starts again when the screen comes back, once allowed.
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {
        // Resources are released in both onPause and onStop, so both paths stop the camera.
        mCodeScanner.releaseResources();
        mCodeScanner.stopPreview();
        super.onPause();
    }

    @Override
    public void onStop() {
        mCodeScanner.releaseResources();
        mCodeScanner.stopPreview();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance is released with its activity and views; newInstance then makes a
        // new one.
        if (fragment == this)
            fragment = null;
    }
}
