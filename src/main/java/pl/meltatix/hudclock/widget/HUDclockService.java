/*
 * Keeps the home-screen clock widgets redrawn: a receiver registered in onCreate hears clock
 * ticks, time and time zone changes and screen on/off, and while the screen is on it restarts this
 * service once per widget id. Each start command loads that widget's settings, formats the current
 * time and date from the shared calendar field, renders each text part to a bitmap through the
 * renderer chosen by the font setting, and pushes the result as RemoteViews.
 */
package pl.meltatix.hudclock.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Locale;

import pl.meltatix.hudclock.HUDclockWidget;
import pl.meltatix.hudclock.R;
import pl.meltatix.hudclock.activities.WidgetSetupActivity;
import pl.meltatix.hudclock.helpers.Logger;
import pl.meltatix.hudclock.settings.SettingsStore;
import pl.meltatix.hudclock.settings.WidgetSettings;
import pl.meltatix.hudclock.widget.render.RendererFactory;
import pl.meltatix.hudclock.widget.render.WidgetRenderer;

/**
 * The service is responsible for loading and generating widget layout.
 */
public class HUDclockService extends Service {

    /**
     * Defaults only; onCreate replaces both arrays with the resource arrays, which must keep
     * Sunday-first and January-first order because they are indexed by Calendar fields.
     */
    private String[] dayNames = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    private String[] monthNames = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    private static final String[] amPmNames = {"AM", "PM"};
    private static final IntentFilter clockIntentFilter = new IntentFilter();

    // broadcast receiver responsible for widget refresh
    private BroadcastReceiver receiver;

    // container for all widget settings
    private SettingsStore configStore;

    // for updating screen state
    private PowerManager powerManager;

    private Calendar cal;

    static {
        clockIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        clockIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        clockIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        clockIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        clockIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
    }

    private void refreshCalendar() {
        cal = Calendar.getInstance();
    }

    private void updateWidget(int appWidgetId) {

        // obtain widget settings
        WidgetSettings widgetSettings = configStore.loadWidget(appWidgetId);
        WidgetRenderer renderer = RendererFactory.create(this, widgetSettings);

        // result widget layout
        RemoteViews remoteViews;

        refreshCalendar();

        int hour = widgetSettings.isMode24H() ? cal.get(Calendar.HOUR_OF_DAY) : cal.get(Calendar.HOUR);
        // In 12-hour mode Calendar.HOUR returns 0 at noon and at midnight, which show as 12.
        if (!widgetSettings.isMode24H() && hour == 0) hour = 12;
        // With hour 9 and minute 5 the two-digit format gives "09:05" and the other gives "9:05";
        // minutes are always padded.
        String timeFormat = widgetSettings.isShow2Digits() ? "%02d:%02d" : "%d:%02d";
        String time = String.format(Locale.getDefault(), timeFormat, hour, cal.get(Calendar.MINUTE));

        String amPm = amPmNames[cal.get(Calendar.AM_PM)];
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, hence the minus one; MONTH is already
        // zero-based and AM_PM is 0 for AM and 1 for PM.
        String day = dayNames[cal.get(Calendar.DAY_OF_WEEK) - 1];
        String month = monthNames[cal.get(Calendar.MONTH)];
        String monthDay = String.format(Locale.getDefault(), "%02d", cal.get(Calendar.DATE));
        String year = String.valueOf(cal.get(Calendar.YEAR));

        // start building widget layout
        remoteViews = new RemoteViews(getPackageName(), R.layout.hud_clock_widget_layout);
        remoteViews.setImageViewBitmap(R.id.iv_widget_time, renderer.renderTime(time));
        remoteViews.setImageViewBitmap(R.id.iv_widget_day, renderer.renderDay(day));
        remoteViews.setImageViewBitmap(R.id.iv_widget_month_day, renderer.renderDate(monthDay));
        remoteViews.setImageViewBitmap(R.id.iv_widget_month, renderer.renderMonth(month));
        remoteViews.setImageViewBitmap(R.id.iv_widget_pm_am, renderer.renderAmPm(amPm));
        remoteViews.setImageViewBitmap(R.id.iv_widget_year, renderer.renderYear(year));

        // show or hide PM AM text
        remoteViews.setViewVisibility(R.id.iv_widget_pm_am, widgetSettings.isShowAMPM() ? View.VISIBLE : View.INVISIBLE);
        // set position of elements within layout
        remoteViews.setInt(R.id.widget_layout, "setGravity", widgetSettings.getHorizontalAlign() | widgetSettings.getVerticalAlign());

        // setup starting app on click on widget's surface
        if (widgetSettings.isClickable()) {

            // The click area is enabled here and disabled in the else branch, so a pending intent
            // is attached only when the widget is set as clickable.
            remoteViews.setBoolean(R.id.widget_click_area, "setEnabled", true);

            Intent intent;

            if (widgetSettings.isStartAnother()) {

                ComponentName cn = new ComponentName(widgetSettings.getActivityPackage(), widgetSettings.getActivityName());
                intent = new Intent(Intent.ACTION_MAIN)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .setComponent(cn);
            } else {

                // show widget settings on click for update
                intent = new Intent(this, WidgetSetupActivity.class);
                // NEW_TASK with CLEAR_TASK starts the setup activity in a fresh task; the extras
                // carry this widget's id and a reconfigure flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                intent.putExtra("reconfigure", true);
            }
            // Using the widget id as request code keeps one distinct PendingIntent per widget,
            // since intents differing only in extras would otherwise match; FLAG_UPDATE_CURRENT
            // replaces the extras of an existing one with the new intent's.
            PendingIntent launchApp = PendingIntent.getActivity(this, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_click_area, launchApp);
        } else {
            remoteViews.setBoolean(R.id.widget_click_area, "setEnabled", false);
        }

        // finally update widget on screen
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        widgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Does not draw directly: each id is sent back to this service as a start command carrying
     * EXTRA_APPWIDGET_ID, so every widget is redrawn through onStartCommand and updateWidget. An
     * empty array starts nothing.
     */
    private void updateWidgets(int[] appWidgetIds) {

        Logger.debug("HUDclock Service", "number of widgets to update: " + appWidgetIds.length);

        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(this, HUDclockService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startService(intent);
        }
    }

    /**
     * broadcast receiver to receive the intents and refresh the widget
     */
    private class TimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A changed clock or time zone makes the cached calendar stale, so it is rebuilt
            // before any redraw.
            if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                refreshCalendar();
            }

            boolean isScreenOn = powerManager.isScreenOn();
            Logger.debug("HUDclock Service", "Broadcast received: " + action + "; isScreenOn: " + isScreenOn);

            // update widgets only while the screen is on
            if (isScreenOn) {
                // Ticks arriving while the screen is off are ignored; the SCREEN_ON broadcast then
                // redraws all widgets of this provider as soon as the display wakes.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, HUDclockWidget.class));
                updateWidgets(appWidgetIds);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("HUDclock Service", "HUDclock service create");

        dayNames = getResources().getStringArray(R.array.days);
        monthNames = getResources().getStringArray(R.array.months);

        receiver = new TimeReceiver();
        configStore = new SettingsStore(this);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        refreshCalendar();

        try {
            // Registered in code because the time tick and screen on/off broadcasts reach only
            // receivers registered at runtime; it stays active while this service lives.
            registerReceiver(receiver, clockIntentFilter);
        } catch (Exception e) {
            Logger.error("HUDclock Service", "Can't register cluck update receiver");
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("HUDclock Service", "service destroy");
        /* when the service has been stopped, stop receiving broadcasts */
        try {
            // Unregistering a receiver that never got registered throws, which the catch absorbs,
            // for example after registration failed in onCreate.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The intent is null when the system restarts this sticky service, and then no widget
            // is drawn; a missing id extra falls back to INVALID_APPWIDGET_ID.
            if (intent != null && intent.getExtras() != null) {
                int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                Logger.debug("HUDclock Service", "service update widget: " + appWidgetId);

                updateWidget(appWidgetId);
            }
        } catch (Exception e) {
            // Any failure while drawing is only printed, so one bad widget does not stop the
            // service.
            e.printStackTrace();
        }
        // Asks the system to restart the service after it is killed, without redelivering the last
        // intent.
        return START_STICKY_COMPATIBILITY;
    }
}
