/*
 * Handles widget update broadcasts in two steps. It first brings stored settings up to the current
 * version, running the legacy migration at most once per version bump. It then starts
 * HUDclockService with one intent per widget id, so each widget is drawn separately.
 */
package pl.meltatix.hudclock;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import pl.meltatix.hudclock.helpers.LegacySettingsMigrator;
import pl.meltatix.hudclock.settings.SettingsStore;
import pl.meltatix.hudclock.widget.HUDclockService;

/**
 * The home-screen widget. Each update starts HUDclockService once per widget id, and the service
 * draws that widget.
 */
public class HUDclockWidget extends AppWidgetProvider {

    /**
     * The stored version is compared with this value, so raising it makes the migration run again
     * on the next update for every install whose stored version is lower.
     */
    private static final int SETTINGS_VERSION = 3;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Settings from before version 3.0 are moved to their per-widget files before the service
        // reads them.
        SettingsStore store = new SettingsStore(context);
        if (store.getVersion() < SETTINGS_VERSION) {
            new LegacySettingsMigrator(context).migrate();
            // The version is recorded only after migrate returns, so if migrate throws, the stored
            // version stays old and the next update tries again.
            store.setVersion(SETTINGS_VERSION);
        }

        // An empty id array starts no service, but the version check above has still run.
        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(context, HUDclockService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            context.startService(intent);
        }
    }
}
