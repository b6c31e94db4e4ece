package pl.meltatix.hudclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pl.meltatix.hudclock.activities.WidgetManagerActivity;

@RunWith(RobolectricTestRunner.class)
public class ManagerScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private int[] placeWidgets(int count) {
        return shadowOf(AppWidgetManager.getInstance(app))
                .createWidgets(HUDclockWidget.class, R.layout.hud_clock_widget_layout, count);
    }

    private WidgetManagerActivity open() {
        WidgetManagerActivity activity = Robolectric.buildActivity(WidgetManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ViewGroup rows(WidgetManagerActivity activity) {
        ViewGroup list = activity.findViewById(R.id.widgets_list);
        return (ViewGroup) list.getChildAt(0);
    }

    @Test
    public void listsPlacedWidgetsWithTheirPreviews() {
        int[] ids = placeWidgets(2);
        WidgetManagerActivity activity = open();

        ViewGroup rows = rows(activity);
        assertEquals(3, rows.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_widgets_indicator).getVisibility());
        assertEquals("HUDclock #" + ids[0], ((TextView) rows.getChildAt(0).findViewById(R.id.widget_title)).getText().toString());
        assertEquals("HUDclock #" + ids[1], ((TextView) rows.getChildAt(1).findViewById(R.id.widget_title)).getText().toString());
        Bitmap preview = ((BitmapDrawable) ((ImageView) rows.getChildAt(0).findViewById(R.id.widget_preview)).getDrawable()).getBitmap();
        assertNotNull(preview);
        assertTrue(preview.getWidth() > 0);
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.widget_preview_loader).getVisibility());
    }
}
