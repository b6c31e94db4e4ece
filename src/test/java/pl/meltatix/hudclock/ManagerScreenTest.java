/*
 * Robolectric tests of WidgetManagerActivity and its list adapters. The list has one row per
 * placed widget plus an ad row, at index 2 with three widgets or after the last widget when there
 * are fewer. The tests cover preview loading, reconfiguring a row through WidgetSetupActivity,
 * swipe-to-remove with a hint dialog, undo and a delayed removal, and the options menu. AsyncTask
 * work runs inline, so previews finish within a looper idle. The main looper's fake clock is
 * advanced to trigger timed removals.
 */
package pl.meltatix.hudclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.meltatix.hudclock.activities.WidgetManagerActivity;
import pl.meltatix.hudclock.activities.WidgetSetupActivity;
import pl.meltatix.hudclock.list.AdWrapperAdapter;
import pl.meltatix.hudclock.list.WidgetItem;
import pl.meltatix.hudclock.list.WidgetListAdapter;
import pl.meltatix.hudclock.settings.SettingsStore;
import pl.meltatix.hudclock.settings.WidgetSettings;

@RunWith(RobolectricTestRunner.class)
public class ManagerScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask background work on the calling thread, so preview loading is
        // deterministic.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private int[] placeWidgets(int count) {
        return shadowOf(AppWidgetManager.getInstance(app))
                .createWidgets(HUDclockWidget.class, R.layout.hud_clock_widget_layout, count);
    }

    private WidgetManagerActivity open() {
        // setup drives the activity through create, start, resume and visible; idling then
        // delivers work the activity posted.
        WidgetManagerActivity activity = Robolectric.buildActivity(WidgetManagerActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup rows(Activity activity) {
        // Child indices are the rows laid out on screen, which match adapter positions while every
        // row fits.
        return activity.findViewById(R.id.widgets_list);
    }

    private static String title(View row) {
        TextView title = row.findViewById(R.id.widget_title);
        // Returns null for the ad row, which has no title view.
        return title == null ? null : title.getText().toString();
    }

    /** Drags the row sideways by the share of its width, slowly, and lets go. */
    private static void swipe(Activity activity, int index, float share) {
        View list = activity.findViewById(R.id.widgets_list);
        View row = rows(activity).getChildAt(index);
        // Touches the row's vertical centre, 5 px in from the edge it moves away from.
        float y = row.getTop() + row.getHeight() / 2f;
        // a swipe starts on the side that it moves away from
        float x = share < 0 ? row.getWidth() - 5 : 5;
        // All events share one down time. Five moves 100 ms apart each add a fifth of the
        // distance; for example, width 1000 and share 0.6 move x through 125, 245, 365, 485 and
        // 605, and the finger lifts at 605 after 600 ms.
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 100, MotionEvent.ACTION_MOVE,
                    x + row.getWidth() * share * step / 5, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 600, MotionEvent.ACTION_UP,
                x + row.getWidth() * share, y, 0));
        // the row slides out or back before onSwiped runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listsPlacedWidgetsWithTheirPreviewsAndTheAdRow() {
        int[] ids = placeWidgets(3);
        // Stores a fully specified settings object, so this row's preview uses known colours.
        new SettingsStore(app).saveWidget(ids[1], new WidgetSettings.Builder().setTitle("Kitchen")
                .setTimeColor(0xffff0000).setMonthColor(0xff00ff00).setYearColor(0xff0000ff)
                .setShadowColor(0x404040).setMode24H(true).setShowAMPM(true).setRatio(1f).setUserScale(1f)
                .setCustomFont("pixel_default").build());
        WidgetManagerActivity activity = open();

        ViewGroup rows = rows(activity);
        // Four rows: three widgets plus the ad at index 2, with the third widget after it.
        assertEquals(4, rows.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_widgets_indicator).getVisibility());
        // A widget with no stored title is labelled HUDclock # followed by its id.
        assertEquals("HUDclock #" + ids[0], title(rows.getChildAt(0)));
        assertEquals("Kitchen", title(rows.getChildAt(1)));
        assertNull(title(rows.getChildAt(2)));
        assertEquals("HUDclock #" + ids[2], title(rows.getChildAt(3)));

        View row = rows.getChildAt(1);
        // The loader is hidden once the preview bitmap is set.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.widget_preview_loader).getVisibility());
        Bitmap preview = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.widget_preview)).getDrawable()).getBitmap();
        // Red time pixels and green month pixels show the preview used this widget's own colours.
        assertTrue(countPixels(preview, 0xffff0000) > 50);
        assertTrue(countPixels(preview, 0xff00ff00) > 50);
    }

    /**
     * Counts pixels that match exactly in all four ARGB bytes, so blended edge pixels never count.
     * The other test classes use this too.
     */
    static int countPixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }

    @Test
    public void showsTheIndicatorWhenNoWidgetIsPlaced() {
        WidgetManagerActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_widgets_indicator).getVisibility());
        assertEquals(0, rows(activity).getChildCount());
    }

    @Test
    public void tappingARowReconfiguresItsWidgetAndReloadsTheRow() {
        int[] ids = placeWidgets(2);
        WidgetManagerActivity activity = open();

        rows(activity).getChildAt(1).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult further down must be passed the same started intent to reach this request.
        assertEquals(17205, started.requestCode);
        assertEquals(WidgetSetupActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(ids[1], started.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(started.intent.getBooleanExtra("reconfigure", false));

        // The store is changed directly, as if the setup screen had saved. The returned result
        // names the widget, and the activity reloads only that row from the store.
        SettingsStore store = new SettingsStore(app);
        WidgetSettings settings = store.loadWidget(ids[1]);
        settings.setTitle("Bedroom");
        store.saveWidget(ids[1], settings);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[1]));
        idle();

        assertEquals("Bedroom", title(rows(activity).getChildAt(1)));
        // The other row keeps its title.
        assertEquals("HUDclock #" + ids[0], title(rows(activity).getChildAt(0)));
    }

    @Test
    public void swipingARowRemovesItsWidgetUnlessUndone() {
        // One widget, so row 0 is the widget and row 1 is the ad.
        int[] ids = placeWidgets(1);
        WidgetManagerActivity activity = open();

        // short of 40% of the width, and the ad row: nothing happens
        swipe(activity, 0, 0.3f);
        swipe(activity, 1, 0.6f);
        // Neither swipe showed the remove hint.
        assertNull(ShadowDialog.getLatestDialog());

        // A swipe past the threshold shows the hint first. Ticking never-show-again and confirming
        // turns the hint off in the store.
        swipe(activity, 0, 0.6f);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cb_never_show_again)).setChecked(true);
        SetupScreenTest.clickOk(dialog);
        assertFalse(new SettingsStore(app).isWidgetRemoveHint());

        // The removed row stays in place with an undo button; undo restores the row.
        rows(activity).getChildAt(0).findViewById(R.id.b_undo).performClick();
        idle();
        assertEquals("HUDclock #" + ids[0], title(rows(activity).getChildAt(0)));
        // Six seconds later the row is still there, so undo cancelled the pending removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, rows(activity).getChildCount());

        // Cleared so the null checks below look only at dialogs shown from here on.
        ShadowDialog.reset();
        // A leftward swipe also starts removal, and with the hint off no dialog appears.
        swipe(activity, 0, -0.6f);
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(rows(activity).getChildAt(0).findViewById(R.id.b_undo));
        // Swiping the pending row again shows no dialog, and the removal still lands.
        swipe(activity, 0, 0.6f);
        assertNull(ShadowDialog.getLatestDialog());

        // The pending removal completes within five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, rows(activity).getChildCount());
        // A snackbar then reports the deleted widget, and the empty indicator shows.
        assertEquals("Widget #" + ids[0] + " deleted", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_widgets_indicator).getVisibility());
    }

    @Test
    public void theRemoveDialogRemovesItsOwnRowAfterOthersShift() {
        // The hint stays on, so every swipe shows a dialog.
        int[] ids = placeWidgets(3);
        SettingsStore store = new SettingsStore(app);
        String[] titles = { "Hall", "Desk", "Porch" };
        for (int i = 0; i < 3; i++) {
            WidgetSettings settings = store.loadWidget(ids[i]);
            settings.setTitle(titles[i]);
            store.saveWidget(ids[i], settings);
        }
        WidgetManagerActivity activity = open();

        // Trace: Hall is swiped and confirmed. Desk, still at index 1, is swiped and its dialog is
        // held open while six seconds remove Hall, shifting Desk to index 0. Confirming then must
        // remove Desk, not whatever now sits at index 1, which leaves Porch first.
        swipe(activity, 0, 0.6f);
        SetupScreenTest.clickOk(ShadowDialog.getLatestDialog());
        swipe(activity, 1, 0.6f);
        Dialog desk = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        SetupScreenTest.clickOk(desk);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("Porch", title(rows(activity).getChildAt(0)));
    }

    @Test
    public void removingTheLastOfTwoRowsReportsItsRowBeforeTheAd() {
        // Tests the adapters directly, with no activity, using two widget rows and the ad wrapped
        // around them.
        WidgetListAdapter widgets = new WidgetListAdapter(new ArrayList<>(Arrays.asList(new WidgetItem(1), new WidgetItem(2))),
                new WidgetListAdapter.Listener() {
                    public void onWidgetClicked(int widgetId) {}
                    public void onItemRemoved(int widgetId) {}
                });
        AdWrapperAdapter wrapper = new AdWrapperAdapter(widgets);
        List<Integer> removed = new ArrayList<>();
        // Records where each removal lands, as seen through the wrapper.
        wrapper.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });

        widgets.scheduleRemoval(1);
        // The scheduled removal runs within five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Exactly one removal, at wrapper position 1: the row's own position, unaffected by the ad
        // row after it.
        assertEquals(Arrays.asList(1), removed);
    }

    @Test
    public void optionsMenuShowsAboutSharesAndRates() {
        WidgetManagerActivity activity = open();

        shadowOf(activity).clickMenuItem(R.id.action_about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The about dialog shows the app name as its title, with its icon visible.
        assertEquals("HUDclock", ((TextView) about.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(android.R.id.icon).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share goes through a chooser, whose wrapped intent is a send with text starting
        // HUDclock.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("HUDclock"));

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store listing for this package.
        assertEquals("market://details?id=pl.meltatix.hudclock", rate.getDataString());

        // Robolectric now throws when no installed activity handles an intent, so the rate item
        // falls back to a toast.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
    }
}
