/*
 * Moves widget settings out of one shared preferences file, whose keys begin with a widget id,
 * into a separate preferences file for each widget. migrate reads every entry of the old file and
 * skips keys that do not start with a digit. It splits each remaining key into its leading digits
 * (the widget id) and the rest (the new key). It then writes the value, with the same type, into
 * the matching widget file. Once the loop ends, the old file is emptied, so skipped entries are
 * not kept anywhere.
 */
package pl.meltatix.hudclock.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LegacySettingsMigrator {

	private static final String TAG = LegacySettingsMigrator.class.getSimpleName();

	private Context context;

	public LegacySettingsMigrator(Context context) {
		this.context = context;
	}

	public void migrate() {
		Logger.info(TAG, "Updating HUDclock legacy settings to version 3.0+");

		Pattern p = Pattern.compile("\\d+");

		SharedPreferences oldPrefs = this.context.getSharedPreferences("pl.meltatix.hudclock.ClockWidget", Context.MODE_PRIVATE);
		Map<String, ?> entries = oldPrefs.getAll();

		Logger.debug(TAG, "Found " + entries.size() + " legacy settings entries");

		for (Map.Entry<String, ?> preference : entries.entrySet()) {
			String originalKey = preference.getKey();
			// The first character is a digit here, so the find on the next lines always succeeds
			// and group() can be read safely.
			if (!Character.isDigit(originalKey.charAt(0))) {
				continue;
			}

			Matcher m = p.matcher(originalKey);
			// A run of digits too large for an int makes Integer.valueOf throw
			// NumberFormatException, which ends migrate before the old file is cleared.
			m.find();

			// The first run of digits is the widget id. For example, "12textColor" goes to file
			// "..._12" under key "textColor"; the rest of the key is kept as it is.
			int appWidgetId = Integer.valueOf(m.group());
			String newKey = originalKey.substring(m.end());

			// Let's save it in new preference
			SharedPreferences.Editor editor = this.context
					.getSharedPreferences("pl.meltatix.hudclock.ClockWidget_" + appWidgetId, Context.MODE_PRIVATE)
					.edit();

			// Only int, boolean, String and float values are copied. A value of any other type,
			// such as a long or a string set, is not written to the new file, but it is still
			// removed by the clear below.
			if (preference.getValue() instanceof Integer) {
				editor.putInt(newKey, (int)preference.getValue());
			} else if (preference.getValue() instanceof Boolean) {
				editor.putBoolean(newKey, (boolean)preference.getValue());
			} else if (preference.getValue() instanceof String) {
				editor.putString(newKey, (String)preference.getValue());
			} else if (preference.getValue() instanceof Float) {
				editor.putFloat(newKey, (float)preference.getValue());
			}

			editor.apply();
		}

		// Clear old preferences
		oldPrefs.edit().clear().apply();
		Logger.info(TAG, entries.size() + " legacy entries updated");
	}

}
