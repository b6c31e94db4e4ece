// Stand-in for the support library's gesture detector under its shortened name, over the platform
// android.view.GestureDetector.
package android.support.v4.k;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class f {
    private final GestureDetector detector;

    public f(Context context, GestureDetector.OnGestureListener listener) {
        detector = new GestureDetector(context, listener);
    }

    /** Feeds one touch event to the detector. */
    public boolean a(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
