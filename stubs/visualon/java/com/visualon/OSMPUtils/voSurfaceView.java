// Stand-in for the proprietary VisualOn player SDK (not served): only what the app calls, written from its callers.
package com.visualon.OSMPUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class voSurfaceView extends SurfaceView {
    public voSurfaceView(Context context) { super(context); }
    public voSurfaceView(Context context, AttributeSet attrs) { super(context, attrs); }
}
