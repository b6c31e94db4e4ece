/*
 * Robolectric tests of the home-screen widget path. An update broadcast reaches HUDclockWidget,
 * the services it starts are run by hand, and the bitmaps each widget shows are compared pixel for
 * pixel with RendererFactory output for the same settings. The tests also cover the click-area
 * actions, the time-tick receiver registered by the service, and the one-time legacy settings
 * migration. Several tests move the JVM default time zone, so tearDown puts back the zone captured
 * when the instance was built.
 */
package pl.meltatix.hudclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import pl.meltatix.hudclock.activities.WidgetSetupActivity;
import pl.meltatix.hudclock.settings.SettingsStore;
import pl.meltatix.hudclock.settings.WidgetSettings;
import pl.meltatix.hudclock.widget.HUDclockService;
import pl.meltatix.hudclock.widget.render.RendererFactory;
import pl.meltatix.hudclock.widget.render.WidgetRenderer;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetTest {
    /**
     * Captured when the test instance is built, before any test shifts the default zone. JUnit
     * builds a fresh instance per test, so each tearDown restores the original zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private ShadowAppWidgetManager homeScreen;
    private SettingsStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow both creates widgets and returns the view each widget currently shows, which
        // the assertions inspect.
        homeScreen = shadowOf(AppWidgetManager.getInstance(app));
        store = new SettingsStore(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Sends HUDclockWidget its update for the ids and runs the services it starts. */
    private void update(int... ids) {
        // The explicit component makes the broadcast reach the provider directly. The ids extra
        // becomes the appWidgetIds array that onUpdate receives.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, HUDclockWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        // Idling delivers the broadcast, so onUpdate has queued its startService intents before
        // the loop below reads them.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Each queued intent runs in a fresh service through create and startCommand. The loop
        // drains the queue, so one call draws every requested widget.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(HUDclockService.class, intent).create().startCommand(0, 1);
        }
    }

    /** Moves the default time zone so that the local hour is the given one now. */
    private static Calendar setLocalHour(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The offset is the hour difference in milliseconds. For example, wanting hour 9 at 15:xx
        // UTC gives (9 − 15) × 3,600,000 = −21,600,000. Because the shift is in whole hours, the
        // local minute always equals the UTC minute.
        TimeZone.setDefault(new SimpleTimeZone((hour - utc.get(Calendar.HOUR_OF_DAY)) * 3600_000, "test"));
        // Read in the new default zone, so its hour is the one asked for; callers use its minute,
        // weekday and year as the expected values.
        return Calendar.getInstance();
    }

    private Bitmap image(int widgetId, int viewId) {
        // Expects an ImageView holding a BitmapDrawable, so a widget that set no bitmap makes this
        // throw instead of failing an assertion.
        return ((BitmapDrawable) ((ImageView) homeScreen.getViewFor(widgetId).findViewById(viewId)).getDrawable()).getBitmap();
    }

    /**
     * Starts from what loadWidget returns for the id, so fields not set here keep their loaded
     * values. Nothing is stored until the caller calls saveWidget.
     */
    private WidgetSettings settings(int id, boolean mode24H, boolean twoDigits) {
        WidgetSettings settings = store.loadWidget(id);
        settings.setMode24H(mode24H);
        settings.setShow2Digits(twoDigits);
        return settings;
    }

    @Test
    public void updateDrawsTheTimeAndDateWithEachWidgetsSettings() {
        // Three widgets get different settings and are drawn at local hours 12, 9 and 0, all
        // inside one minute.
        int[] ids = homeScreen.createWidgets(HUDclockWidget.class, R.layout.hud_clock_widget_layout, 3);
        WidgetSettings noon = settings(ids[0], false, true);
        noon.setTimeColor(0xffff0000);
        noon.setHorizontalAlign(Gravity.RIGHT);
        noon.setVerticalAlign(Gravity.TOP);
        // The bundled font is given as an absolute path, resolved from the directory the tests run
        // in.
        noon.setCustomFont(new java.io.File("src/main/assets/fonts/PixelFont.TTF").getAbsolutePath());
        store.saveWidget(ids[0], noon);
        WidgetSettings morning = settings(ids[1], false, false);
        morning.setShowAMPM(false);
        store.saveWidget(ids[1], morning);
        WidgetSettings midnight = settings(ids[2], false, true);
        store.saveWidget(ids[2], midnight);

        // The expected strings use the minute of the first update. If the clock crosses a minute
        // boundary during the three updates, that try is discarded and run once more.
        for (int attempt = 0; attempt < 2; attempt++) {
            Calendar at = setLocalHour(12);
            update(ids[0]);
            setLocalHour(9);
            update(ids[1]);
            setLocalHour(0);
            update(ids[2]);
            // Compares the current minute with the one captured at hour 12. Zone shifts never
            // change the minute, so a difference can only mean real time passed a minute boundary.
            if (Calendar.getInstance().get(Calendar.MINUTE) != at.get(Calendar.MINUTE)) continue;

            String minute = String.format("%02d", at.get(Calendar.MINUTE));
            WidgetRenderer noonRenderer = RendererFactory.create(app, noon);
            // In 12-hour mode, noon shows as 12 rather than 0. Because the expected bitmap comes
            // from the same renderer and settings, sameAs can demand an exact match.
            assertTrue(image(ids[0], R.id.iv_widget_time).sameAs(noonRenderer.renderTime("12:" + minute)));
            assertTrue(image(ids[0], R.id.iv_widget_pm_am).sameAs(noonRenderer.renderAmPm("PM")));
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes the days array
            // from 0.
            String day = app.getResources().getStringArray(R.array.days)[at.get(Calendar.DAY_OF_WEEK) - 1];
            assertTrue(image(ids[0], R.id.iv_widget_day).sameAs(noonRenderer.renderDay(day)));
            assertTrue(image(ids[0], R.id.iv_widget_year).sameAs(noonRenderer.renderYear(String.valueOf(at.get(Calendar.YEAR)))));
            // More than 100 pixels of exactly opaque red show that the stored time colour was
            // applied, not just that some bitmap was drawn.
            assertTrue(ManagerScreenTest.countPixels(image(ids[0], R.id.iv_widget_time), 0xffff0000) > 100);
            // The two stored alignments combine into one gravity on the root layout.
            assertEquals(Gravity.RIGHT | Gravity.TOP,
                    ((LinearLayout) homeScreen.getViewFor(ids[0]).findViewById(R.id.widget_layout)).getGravity());

            WidgetRenderer morningRenderer = RendererFactory.create(app, morning);
            // With two digits off, hour 9 has no leading zero. With AM/PM off, that view is
            // INVISIBLE, so it keeps its space in the layout.
            assertTrue(image(ids[1], R.id.iv_widget_time).sameAs(morningRenderer.renderTime("9:" + minute)));
            assertEquals(View.INVISIBLE, homeScreen.getViewFor(ids[1]).findViewById(R.id.iv_widget_pm_am).getVisibility());
            // Midnight in 12-hour mode renders as 12 as well.
            assertTrue(image(ids[2], R.id.iv_widget_time).sameAs(RendererFactory.create(app, midnight).renderTime("12:" + minute)));
            return;
        }
        // Reached only if both tries straddled a minute change.
        throw new AssertionError("the minute changed during both tries");
    }

    @Test
    public void clickAreaOpensTheSetupOrTheChosenAppOrNothing() {
        // Three click behaviours: widget 0 has default settings, widget 1 starts another app, and
        // widget 2 has clicks turned off.
        int[] ids = homeScreen.createWidgets(HUDclockWidget.class, R.layout.hud_clock_widget_layout, 3);
        WidgetSettings another = store.loadWidget(ids[1]);
        another.setStartAnother(true);
        another.setActivityPackage("com.example.notes");
        another.setActivityName("com.example.notes.Main");
        store.saveWidget(ids[1], another);
        WidgetSettings off = store.loadWidget(ids[2]);
        off.setClickable(false);
        store.saveWidget(ids[2], off);
        // One broadcast carrying all three ids starts three services.
        update(ids);

        homeScreen.getViewFor(ids[0]).findViewById(R.id.widget_click_area).performClick();
        // With default settings, the click opens this widget's setup screen in reconfigure mode.
        Intent setup = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetSetupActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(ids[0], setup.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(setup.getBooleanExtra("reconfigure", false));

        // Robolectric records the start without checking that the package is installed, so only
        // the component is compared.
        homeScreen.getViewFor(ids[1]).findViewById(R.id.widget_click_area).performClick();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());

        // With clicks off, the click area is disabled rather than left with a pending action.
        assertFalse(homeScreen.getViewFor(ids[2]).findViewById(R.id.widget_click_area).isEnabled());
    }

    @Test
    public void timeTicksRedrawEveryWidgetWhileTheScreenIsOn() {
        int[] ids = homeScreen.createWidgets(HUDclockWidget.class, R.layout.hud_clock_widget_layout, 2);
        // Drops any services started while the widgets were created, so the queue reads below see
        // only tick-driven starts.
        shadowOf(app).clearStartedServices();
        // Built without an intent. Creating the service is what registers the receiver that
        // tickFilter finds.
        ServiceController<HUDclockService> service = Robolectric.buildService(HUDclockService.class).create();

        IntentFilter filter = tickFilter();
        // The receiver must listen for ticks, clock and zone changes, and screen on and off.
        for (String action : new String[] { Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF }) {
            assertTrue(filter.hasAction(action));
        }

        // With the screen on, a tick starts one service per placed widget, in id order.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ids[0], shadowOf(app).getNextStartedService().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(ids[1], shadowOf(app).getNextStartedService().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // With the screen off, a tick starts nothing.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedService());

        service.destroy();
        // Destroying the service unregisters its receiver, so no registered filter holds TIME_TICK
        // any more.
        assertEquals(null, tickFilter());
    }

    /**
     * Returns the filter of the first registered receiver that handles TIME_TICK, or null when
     * none does.
     */
    private IntentFilter tickFilter() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK)) return wrapper.getIntentFilter();
        }
        return null;
    }

    @Test
    public void legacySettingsMoveToEachWidgetOnceBeforeDrawing() {
        // The second widget's id, 2, also stands inside the keys "mode24H" and "show2Digits".
        int[] ids = homeScreen.createWidgets(HUDclockWidget.class, R.layout.hud_clock_widget_layout, 2);
        // Legacy keys are this id followed by the setting name.
        int id = ids[1];
        // Any version below 3 makes onUpdate run the migration.
        store.setVersion(-1);
        // The legacy file mixes id-prefixed keys with lastWidget, which belongs to no widget. The
        // test expects the whole file to be emptied.
        SharedPreferences legacy = app.getSharedPreferences("pl.meltatix.hudclock.ClockWidget", Context.MODE_PRIVATE);
        legacy.edit().putInt(id + "timeColor", 0xff00ff00).putBoolean(id + "mode24H", false).putBoolean(id + "show2Digits", true)
                .putString(id + "widgetTitle", "Old").putFloat(id + "hudclock_user_scale", 0.5f)
                .putString("lastWidget", "x").commit();
        update(id);

        // Every legacy key is gone, including the unprefixed one.
        assertTrue(legacy.getAll().isEmpty());
        WidgetSettings moved = store.loadWidget(id);
        assertEquals(0xff00ff00, moved.getTimeColor());
        assertFalse(moved.isMode24H());
        assertTrue(moved.isShow2Digits());
        assertEquals("Old", moved.getTitle());
        // A delta of 0 demands exact float equality.
        assertEquals(0.5f, moved.getUserScale(), 0f);
        assertEquals(3, store.getVersion());
        // The widget is drawn in the migrated green, which shows that migration finished before
        // drawing.
        assertTrue(ManagerScreenTest.countPixels(image(id, R.id.iv_widget_time), 0xff00ff00) > 20);

        // A legacy value written after the version reached 3 is ignored, because no second
        // migration runs.
        legacy.edit().putInt(id + "timeColor", 0xff0000ff).commit();
        update(id);
        assertEquals(0xff00ff00, store.loadWidget(id).getTimeColor());
    }
}
