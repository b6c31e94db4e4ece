/*
 * Static helpers for converting dp to pixels with the current display metrics, boxing an int array
 * into a list, and building a shadow colour from two colours.
 */
package pl.meltatix.hudclock.helpers;

import android.content.Context;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

public class DensityUtils {

	public static float dpToPx(Context context, float dp) {
		// Scales by the display density; for example, 10 dp at density 2.0 gives 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static List<Integer> toList(int[] values) {
		List<Integer> result = new ArrayList<>(values.length);
		for (int value : values) {
			result.add(value);
		}
		return result;
	}

	/**
	 * The shadow takes its red, green and blue from the shadow colour and its alpha from the text
	 * colour, so a shadow stored without an alpha byte still shows, as see-through as its text.
	 */
	public static int shadowColor(int textColor, int shadowColor) {
		// Example: text 0x80FFFFFF with shadow 0x404040 gives 0x80404040.
		return (textColor & 0xFF000000) | (shadowColor & 0x00FFFFFF);
	}
}
