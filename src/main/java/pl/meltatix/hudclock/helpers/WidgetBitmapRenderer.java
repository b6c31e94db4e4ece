/*
 * Draws a sample of the clock widget into a standalone Bitmap. The constructor inflates the widget
 * layout once, and each render call reuses that same view. render builds a WidgetRenderer from the
 * settings and fills every ImageView with its output for fixed sample text. It then measures and
 * lays out the view at its natural size and copies the drawing cache into the returned bitmap.
 */
package pl.meltatix.hudclock.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import pl.meltatix.hudclock.R;
import pl.meltatix.hudclock.settings.WidgetSettings;
import pl.meltatix.hudclock.widget.render.RendererFactory;
import pl.meltatix.hudclock.widget.render.WidgetRenderer;

public class WidgetBitmapRenderer {

	private View view;
	private Context context;

	public WidgetBitmapRenderer(Context context) {
		this.context = context;
		this.view = LayoutInflater.from(context).inflate(R.layout.hud_clock_widget_layout, null);
	}

	/**
	 * A 24-hour format wins whenever mode24H is set; otherwise show2Digits chooses between the
	 * two-digit and plain 12-hour formats.
	 */
	private int getTimeFormatStringId(WidgetSettings settings) {
		return settings.isMode24H() ? R.string.time_24h_format :
				(settings.isShow2Digits() ? R.string.time_12h_2d_format : R.string.time_12h_format);
	}

	public Bitmap render(WidgetSettings settings) {
		WidgetRenderer renderer = RendererFactory.create(context, settings);

		ImageView timeSegments = (ImageView)view.findViewById(R.id.iv_widget_time);
		ImageView daySegments = (ImageView)view.findViewById(R.id.iv_widget_day);
		ImageView monthSegments = (ImageView)view.findViewById(R.id.iv_widget_month);
		ImageView dateSegments = (ImageView)view.findViewById(R.id.iv_widget_month_day);
		ImageView ampmSegments = (ImageView)view.findViewById(R.id.iv_widget_pm_am);
		ImageView yearSegments = (ImageView)view.findViewById(R.id.iv_widget_year);

		view.setDrawingCacheEnabled(true);

		timeSegments.setImageBitmap(renderer.renderTime(context.getString(getTimeFormatStringId(settings))));
		// Fixed indexes 6 and 11 pick the seventh day name and the twelfth month name, so the days
		// array needs at least 7 entries and the months array at least 12.
		daySegments.setImageBitmap(renderer.renderDay(context.getResources().getStringArray(R.array.days)[6]));
		monthSegments.setImageBitmap(renderer.renderMonth(context.getResources().getStringArray(R.array.months)[11]));
		dateSegments.setImageBitmap(renderer.renderDate("06"));
		ampmSegments.setImageBitmap(renderer.renderAmPm("PM"));
		// INVISIBLE rather than GONE keeps the AM/PM slot in the layout, so the bitmap size does
		// not depend on showAMPM.
		ampmSegments.setVisibility(settings.isShowAMPM() ? View.VISIBLE : View.INVISIBLE);
		yearSegments.setImageBitmap(renderer.renderYear("2017"));

		// The view is never attached to a window, so it has to be measured and laid out here or it
		// has no size to draw. UNSPECIFIED lets every child take its natural size.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.buildDrawingCache(false);

		Bitmap bitmap;
		// createBitmap copies the cache, so the returned bitmap stays usable after the cache is
		// turned off below.
		bitmap = Bitmap.createBitmap(view.getDrawingCache());

		view.setDrawingCacheEnabled(false);

		return bitmap;
	}
}
