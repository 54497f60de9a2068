// Stand-in for the code-scanner library's CodeScannerView: a plain view in the scanner's place.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CodeScannerView extends View {
    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
