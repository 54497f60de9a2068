// Stand-in for the code-scanner library's CodeScanner (no camera here): keeps the callback and the preview state.
package com.budiyev.android.codescanner;

import android.content.Context;

import androidx.annotation.NonNull;

public class CodeScanner {
    private DecodeCallback decodeCallback;
    private boolean previewActive;

    public CodeScanner(@NonNull Context context, @NonNull CodeScannerView view) {
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    /**
     * No camera is opened and the decode callback is never called, unlike the library.
     */
    public void startPreview() {
        previewActive = true;
    }

    public void stopPreview() {
        previewActive = false;
    }

    public void releaseResources() {
        previewActive = false;
    }
}
