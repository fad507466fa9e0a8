// Stand-in for PhotoView 2.x (not served here): the served PhotoView 1.2.4 under the 2.x name; it does the zooming.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
