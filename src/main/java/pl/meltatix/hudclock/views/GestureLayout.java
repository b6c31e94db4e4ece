package pl.meltatix.hudclock.views;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public abstract class GestureLayout extends LinearLayout
{
	// fields
	private GestureDetectorCompat detector = null;

	// constructor
	public GestureLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	// on touch event is propagated to detector for processing if available
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (detector != null)
		{
			// Every event reaches the detector first, when one is set.
			detector.onTouchEvent(event);
		}

		// Normal handling still runs, and its result is returned whether or not a detector is set.
		return super.onTouchEvent(event);
	}

	// set detector
	public void setDetector(GestureDetectorCompat newDetector)
	{
		detector = newDetector;
	}
}
