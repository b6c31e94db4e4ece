/*
 * Reads and writes the app's settings in two kinds of SharedPreferences. The default file holds
 * app-wide values: a stored version number and whether the widget removal hint shows. One private
 * file per widget, named by a fixed prefix plus the widget id, holds that widget's WidgetSettings.
 * loadWidget and saveWidget use the same key for each field, and loadWidget supplies a default for
 * any key never written, so a widget with no saved file still gets complete settings.
 */
package pl.meltatix.hudclock.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;

import pl.meltatix.hudclock.R;
import pl.meltatix.hudclock.helpers.Logger;

public class SettingsStore {
    private static final String TAG = SettingsStore.class.getSimpleName();

    private Context context;

    public SettingsStore(Context context) {
        this.context = context;
    }

    /**
     * Returns -1 until setVersion has stored a value.
     */
    public int getVersion() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("hudclock_key_version", -1);
    }

    public WidgetSettings loadWidget(int widgetId) {
        Logger.debug(TAG, "loading preferences for widget: " + widgetId);
        // Each widget id maps to its own file; for id 7 the name ends in _7, so widgets never
        // share keys.
        SharedPreferences prefs = context.getSharedPreferences("pl.meltatix.hudclock.ClockWidget_" + widgetId, Context.MODE_PRIVATE);

        // Each getter carries the default used when its key is absent; the title default joins the
        // app name, " #" and the id, so widget 7 gets the app name followed by #7.
        return new WidgetSettings.Builder()
                .setTitle(prefs.getString("widgetTitle", context.getString(R.string.app_name) + " #" + widgetId))
                .setTimeColor(prefs.getInt("timeColor", 0xe6282828))
                .setMonthColor(prefs.getInt("monthColor", 0xbf2d409d))
                .setYearColor(prefs.getInt("yearColor", 0x99858585))
                .setShadowColor(prefs.getInt("shadowColor", 0x404040))
                .setMode24H(prefs.getBoolean("mode24H", true))
                .setShowAMPM(prefs.getBoolean("showAMPM", true))
                .setShow2Digits(prefs.getBoolean("show2Digits", false))
                .setHorizontalAlign(prefs.getInt("horizontalAlign", Gravity.CENTER_HORIZONTAL))
                .setVerticalAlign(prefs.getInt("verticalAlign", Gravity.CENTER_VERTICAL))
                .setRatio(prefs.getFloat("hudclock_ratio", 1f))
                .setUserScale(prefs.getFloat("hudclock_user_scale", 1f))
                .setClickable(prefs.getBoolean("clickable", true))
                .setStartAnother(prefs.getBoolean("hudclock_startanother", false))
                .setActivityPackage(prefs.getString("hudclock_whatactivity_package", ""))
                .setActivityName(prefs.getString("hudclock_whatactivity_name", ""))
                .setCustomFont(prefs.getString("hudclock_customfont", "pixel_default"))
                .build();
    }

    /**
     * Writes all 17 fields under the keys loadWidget reads; renaming a key on one side only
     * strands the saved value, and loadWidget falls back to its default.
     */
    public void saveWidget(int widgetId, WidgetSettings settings) {
        SharedPreferences prefs = context.getSharedPreferences("pl.meltatix.hudclock.ClockWidget_" + widgetId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("widgetTitle", settings.getTitle());
        editor.putInt("timeColor", settings.getTimeColor());
        editor.putInt("monthColor", settings.getMonthColor());
        editor.putInt("yearColor", settings.getYearColor());
        editor.putInt("shadowColor", settings.getShadowColor());
        editor.putBoolean("mode24H", settings.isMode24H());
        editor.putBoolean("showAMPM", settings.isShowAMPM());
        editor.putBoolean("show2Digits", settings.isShow2Digits());
        editor.putInt("horizontalAlign", settings.getHorizontalAlign());
        editor.putInt("verticalAlign", settings.getVerticalAlign());
        editor.putFloat("hudclock_ratio", settings.getRatio());
        editor.putFloat("hudclock_user_scale", settings.getUserScale());
        editor.putBoolean("clickable", settings.isClickable());
        editor.putBoolean("hudclock_startanother", settings.isStartAnother());
        editor.putString("hudclock_whatactivity_package", settings.getActivityPackage());
        editor.putString("hudclock_whatactivity_name", settings.getActivityName());
        editor.putString("hudclock_customfont", settings.getCustomFont());
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so no result or failure reaches the caller.
        editor.apply();
        Logger.debug(TAG, "saved preferences for widget: " + widgetId);
    }

    public void setWidgetRemoveHint(boolean show) {
        // Writes to the default file, the same one isWidgetRemoveHint reads.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("hudclock_key_widget_remove_hint", show)
                .apply();
    }

    public void setVersion(int version) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("hudclock_key_version", version)
                .apply();
    }

    /**
     * Defaults to true, so the hint counts as shown until setWidgetRemoveHint(false) has been
     * stored.
     */
    public boolean isWidgetRemoveHint() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("hudclock_key_widget_remove_hint", true);
    }
}
