/*
 * Robolectric tests of WidgetSetupActivity, opened for the single widget created in setUp. They
 * check option labels, preview bitmaps, panels, validating dialogs, the app picker and the final
 * Update or discard. settingsOnScreen taps Update and reads the store back; because Update also
 * finishes the screen, it comes last in a test. The previews draw a fixed sample time, 21:37 in
 * December 2017. AsyncTask work runs inline, so previews are ready after a looper idle.
 */
package pl.meltatix.hudclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.meltatix.hudclock.activities.WidgetSetupActivity;
import pl.meltatix.hudclock.settings.SettingsStore;
import pl.meltatix.hudclock.settings.WidgetSettings;
import pl.meltatix.hudclock.widget.HUDclockService;
import pl.meltatix.hudclock.widget.render.RendererFactory;

@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest {
    /**
     * Stands in as external storage for the font test and is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    /**
     * Kept so a test can later recreate the activity or drive it through pause, stop and destroy.
     */
    private ActivityController<WidgetSetupActivity> controller;
    private WidgetSetupActivity activity;
    private int id;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A fresh widget per test. Clearing the started services means the Update test sees only
        // the intent that Update starts.
        id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(HUDclockWidget.class, R.layout.hud_clock_widget_layout);
        shadowOf(app).clearStartedServices();
    }

    /**
     * open replaces both fields, so helpers always act on the latest activity.
     */
    private WidgetSetupActivity open(boolean reconfigure) {
        Intent intent = new Intent(app, WidgetSetupActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("reconfigure", reconfigure);
        controller = Robolectric.buildActivity(WidgetSetupActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // Unchecked cast: a wrong type surfaces as a ClassCastException where the caller assigns
        // the result.
        return (T) activity.findViewById(id);
    }

    private String option(int id) {
        // Each option row shows its current value in a child TextView.
        return ((TextView) view(id).findViewById(R.id.option)).getText().toString();
    }

    private Bitmap preview(int id) {
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
    }

    private WidgetSettings settingsOnScreen() {
        clickUpdate();
        return new SettingsStore(app).loadWidget(id);
    }

    /** Taps Update as shown in the action bar, not in the overflow. */
    private void clickUpdate() {
        View update = activity.getWindow().getDecorView().findViewById(R.id.action_update);
        // Searching the decor view finds the action-bar item; the isShown check fails if Update
        // has moved into the overflow menu.
        assertTrue("Update is not in the action bar", update != null && update.isShown());
        update.performClick();
        idle();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static boolean okEnabled(Dialog dialog) {
        // The OK button's enabled state shows whether the dialog's input passes validation.
        return ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled();
    }

    private static String error(Dialog dialog, int layoutId) {
        CharSequence error = ((TextInputLayout) dialog.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Package-private so ManagerScreenTest can use it too. Idling lets work posted by the click
     * run.
     */
    static void clickOk(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void opensWithTheStoredSettingsAndDrawsThePreviews() {
        SettingsStore store = new SettingsStore(app);
        WidgetSettings stored = store.loadWidget(id);
        stored.setMode24H(false);
        stored.setShow2Digits(true);
        stored.setShowAMPM(false);
        stored.setHorizontalAlign(Gravity.RIGHT);
        stored.setUserScale(1.5f);
        stored.setTimeColor(0xffff0000);
        store.saveWidget(id, stored);
        open(true);

        // Labels come from the stored settings: scale 1.5 reads 150%, and vertical alignment,
        // never set here, reads Centre.
        assertEquals("Default", option(R.id.b_font));
        assertEquals("150%", option(R.id.b_scale));
        assertEquals("Right", option(R.id.b_horizontal_alignment));
        assertEquals("Centre", option(R.id.b_vertical_alignment));
        // An unchecked clock-format box means 12-hour mode.
        assertFalse(((CheckBox) view(R.id.cb_clock_format)).isChecked());
        assertEquals(View.INVISIBLE, view(R.id.iv_widget_pm_am).getVisibility());
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, ((LinearLayout) view(R.id.widget_layout)).getGravity());
        // In 12-hour form with two digits, the sample 21:37 reads 09:37.
        assertTrue(preview(R.id.iv_widget_time).sameAs(RendererFactory.create(app, stored).renderTime("09:37")));
        assertTrue(ManagerScreenTest.countPixels(preview(R.id.iv_widget_time), 0xffff0000) > 100);
        // Month and year previews show the sample date as DEC and 2017.
        assertTrue(preview(R.id.iv_widget_month).sameAs(RendererFactory.create(app, stored).renderMonth("DEC")));
        assertTrue(preview(R.id.iv_widget_year).sameAs(RendererFactory.create(app, stored).renderYear("2017")));
    }

    @Test
    public void finishesWithoutAWidgetId() {
        // Opened without a widget id, the screen finishes at once.
        WidgetSetupActivity screen = Robolectric.buildActivity(WidgetSetupActivity.class,
                new Intent(app, WidgetSetupActivity.class)).setup().get();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void checkBoxesChangeTheSettingsAndPickAnApp() {
        open(true);
        ((CheckBox) view(R.id.cb_clock_format)).setChecked(false);
        // Idling lets the redraw finish. Without two digits, the sample time reads 9:37.
        idle();
        WidgetSettings twelveHour = new SettingsStore(app).loadWidget(id);
        twelveHour.setMode24H(false);
        assertTrue(preview(R.id.iv_widget_time).sameAs(RendererFactory.create(app, twelveHour).renderTime("9:37")));
        ((CheckBox) view(R.id.cb_show_am_pm)).setChecked(false);
        assertEquals(View.INVISIBLE, view(R.id.iv_widget_pm_am).getVisibility());

        CheckBox another = view(R.id.cb_start_another_activity);
        another.setChecked(true);
        // Checking the box launches the system activity picker with request code 205 and shows a
        // dialog until the result comes back.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
        assertEquals(205, pick.requestCode);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The picked component is this app's own activity, so its label HUDclock can be resolved
        // and is appended to the box text.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .setComponent(new ComponentName(app.getPackageName(), "pl.meltatix.hudclock.activities.WidgetManagerActivity")));
        assertEquals("Start another app on click: HUDclock", another.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((CheckBox) view(R.id.cb_disable_click_action)).setChecked(true);
        assertFalse(another.isEnabled());
        WidgetSettings saved = settingsOnScreen();
        assertFalse(saved.isMode24H());
        assertFalse(saved.isShowAMPM());
        assertFalse(saved.isClickable());
        assertTrue(saved.isStartAnother());
        assertEquals("pl.meltatix.hudclock.activities.WidgetManagerActivity", saved.getActivityName());
    }

    @Test
    public void aCancelledOrMissingAppPickUnchecksTheBox() {
        open(true);
        CheckBox another = view(R.id.cb_start_another_activity);
        another.setChecked(true);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling the waiting dialog, then a cancelled pick result, leaves the box unchecked.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(another.isChecked());

        another.setChecked(true);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // A picked app that is not installed also unchecks the box, and the saved settings agree.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .setComponent(new ComponentName("com.example.gone", "com.example.gone.Main")));
        assertFalse(another.isChecked());
        assertFalse(settingsOnScreen().isStartAnother());
    }

    @Test
    public void fontPickerListsFontFilesAndSetsThePickedOne() throws Exception {
        // Font files live under HUDclock/Fonts on external storage, which points at the temporary
        // folder.
        File fonts = new File(folder.getRoot(), "HUDclock/Fonts");
        fonts.mkdirs();
        File font = new File("src/main/assets/fonts/PixelFont.TTF");
        Files.copy(font.toPath(), new File(fonts, "Zeta.ttf").toPath());
        Files.copy(font.toPath(), new File(fonts, "Alpha.Bold.OTF").toPath());
        // notes.txt has no font extension, and Broken.ttf is a one-byte file; neither is listed,
        // leaving DEFAULT plus two fonts.
        Files.write(new File(fonts, "notes.txt").toPath(), new byte[] { 1 });
        Files.write(new File(fonts, "Broken.ttf").toPath(), new byte[] { 1 });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(folder.getRoot().getPath()));
        open(true);

        view(R.id.b_font).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.fontsList);
        assertEquals(3, list.getAdapter().getCount());
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvFontName)).getText().toString();
        }
        assertEquals("DEFAULT", names[0]);
        // Only the last extension is removed from the label, matched regardless of case, so
        // Alpha.Bold.OTF reads Alpha.Bold.
        assertEquals("Alpha.Bold", names[1]);
        assertEquals("Zeta", names[2]);
        int highlight = app.getColor(R.color.colorPrimaryAccent);
        // The font currently in use, here the default, is drawn in the accent colour.
        assertEquals(highlight, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvFontName)).getCurrentTextColor());

        // Position 2 is Zeta; picking it closes the dialog.
        list.performItemClick(null, 2, 2);
        idle();
        assertFalse(picker.isShowing());
        assertEquals("Zeta", option(R.id.b_font));
        WidgetSettings saved = settingsOnScreen();
        // The setting stores the font's absolute path.
        assertEquals(new File(fonts, "Zeta.ttf").getAbsolutePath(), saved.getCustomFont());
        assertTrue(preview(R.id.iv_widget_time).sameAs(RendererFactory.create(app, saved).renderTime("21:37")));
    }

    @Test
    public void scalePanelAndDialogSetTheScale() {
        open(true);
        view(R.id.b_scale).performClick();
        assertEquals(View.VISIBLE, view(R.id.resize_control).getVisibility());
        ((SeekBar) view(R.id.sb_time_size)).setProgress(13);
        idle();
        // The scale shown is progress plus 40, so progress 13 reads 53%.
        assertEquals("53%", option(R.id.b_scale));
        // Back closes the panel but keeps the progress, as reopening shows.
        activity.onBackPressed();
        view(R.id.b_scale).performClick();
        assertEquals(13, ((SeekBar) view(R.id.sb_time_size)).getProgress());

        view(R.id.scale_indicator).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("53", ((EditText) dialog.findViewById(R.id.input_scale)).getText().toString());
        // Empty input, text, and values just outside 40 to 150 each disable OK and show the same
        // error.
        for (String bad : new String[] { "", "abc", "39", "151" }) {
            type(dialog, R.id.input_scale, bad);
            assertFalse(okEnabled(dialog));
            assertEquals("Enter a whole number from 40 to 150", error(dialog, R.id.input_layout_scale));
        }
        type(dialog, R.id.input_scale, "120");
        assertTrue(okEnabled(dialog));
        clickOk(dialog);
        // 120% maps back to progress 120 − 40 = 80.
        assertEquals(80, ((SeekBar) view(R.id.sb_time_size)).getProgress());
        assertEquals("120%", option(R.id.b_scale));
        // Stored as a fraction, 1.2.
        assertEquals(1.2f, settingsOnScreen().getUserScale(), 0.001f);
    }

    @Test
    public void colourPanelAndHexDialogSetTheColours() {
        SettingsStore store = new SettingsStore(app);
        WidgetSettings stored = store.loadWidget(id);
        // Stored with an alpha below full, to give the date colour a starting value other than the
        // default.
        stored.setMonthColor(0xBF2D409D);
        store.saveWidget(id, stored);
        open(true);
        view(R.id.b_date_theme).performClick();
        // The first back closes the panel and the second finishes, because opening a panel alone
        // is not a change.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        open(true);
        view(R.id.b_date_theme).performClick();
        assertEquals(View.VISIBLE, view(R.id.theme_control).getVisibility());
        assertEquals("DATE COLOUR", ((TextView) view(R.id.tv_theme_center_badge)).getText().toString());
        idle();
        TextView hex = view(R.id.tv_theme_color);
        // After layout, the hex label is at least one text line tall.
        assertTrue(hex.getHeight() >= hex.getLineHeight());
        // These positions make the date colour opaque green, 0xff00ff00, which the month preview
        // then shows.
        slide(view(R.id.sb_hue), 120);
        slide(view(R.id.sb_saturation), 300);
        slide(view(R.id.sb_value), 300);
        slide(view(R.id.sb_alpha), 255);
        idle();
        assertTrue(ManagerScreenTest.countPixels(preview(R.id.iv_widget_month), 0xff00ff00) > 20);

        view(R.id.tv_theme_color).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Five hex digits are rejected, and six are accepted without an error.
        type(dialog, R.id.input_hex, "12345");
        assertFalse(okEnabled(dialog));
        assertEquals("Not a colour", error(dialog, R.id.input_layout_hex));
        type(dialog, R.id.input_hex, "8A2BE2");
        assertTrue(okEnabled(dialog));
        assertEquals(null, error(dialog, R.id.input_layout_hex));
        clickOk(dialog);
        assertEquals("#8A2BE2", ((TextView) view(R.id.tv_theme_color)).getText().toString());
        // The picked colour is shown without alpha and stored with full alpha.
        assertEquals(0xff8a2be2, settingsOnScreen().getMonthColor());
    }

    /** Moves the bar as a user does, with one press of an arrow key. */
    private static void slide(SeekBar bar, int progress) {
        // The key increment is set to the whole distance, so one arrow press lands exactly on the
        // target as a user change. For example, moving from 0 to 120 uses an increment of 120 with
        // DPAD_RIGHT.
        int key = progress < bar.getProgress() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        bar.setKeyProgressIncrement(Math.abs(progress - bar.getProgress()));
        bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    @Test
    public void alignmentPopupsSetTheLabelAndGravity() {
        open(true);
        view(R.id.b_horizontal_alignment).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is called directly with the chosen item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.align_left));
        view(R.id.b_vertical_alignment).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.align_bottom));

        assertEquals("Left", option(R.id.b_horizontal_alignment));
        assertEquals("Bottom", option(R.id.b_vertical_alignment));
        // The two choices combine into one gravity on the preview layout.
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, ((LinearLayout) view(R.id.widget_layout)).getGravity());
    }

    @Test
    public void titleDialogRejectsAnEmptyTitle() {
        open(true);
        // The title is the action bar's custom view. It defaults to HUDclock # and the id, and
        // tapping it opens the title dialog.
        TextView title = (TextView) activity.getSupportActionBar().getCustomView();
        assertEquals("HUDclock #" + id, title.getText().toString());
        title.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.input_title, "");
        assertFalse(okEnabled(dialog));
        assertEquals("The title can't be empty", error(dialog, R.id.input_layout_title));
        type(dialog, R.id.input_title, "Hall");
        clickOk(dialog);
        assertEquals("Hall", title.getText().toString());
        assertEquals("Hall", settingsOnScreen().getTitle());
    }

    @Test
    public void panelsCloseOnBackDimmerAndUpwardFling() {
        open(true);
        View panel = view(R.id.theme_control);
        // The time and shadow buttons both open the shared theme panel.
        view(R.id.b_time_theme).performClick();
        activity.onBackPressed();
        // Back with a panel open closes the panel and keeps the screen open.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(activity.isFinishing());

        view(R.id.b_shadow).performClick();
        view(R.id.dimmer).performClick();
        // Tapping the dimmer closes the panel and removes the dimmer from the layout.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(View.GONE, view(R.id.dimmer).getVisibility());

        view(R.id.b_scale).performClick();
        View resize = view(R.id.resize_control);
        // A downward fling leaves the resize panel open, and an upward one closes it.
        fling(resize, 20, 150);
        assertEquals(View.VISIBLE, resize.getVisibility());
        fling(resize, 150, 20);
        assertEquals(View.INVISIBLE, resize.getVisibility());
    }

    private static void fling(View view, float fromY, float toY) {
        // Three events within 20 ms at x 100. For example, 150 to 20 moves through 85 and lifts at
        // 20, fast enough to count as a fling.
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void updateSavesStartsTheServiceAndFinishes() {
        // Setup for a new widget, not a reconfigure.
        open(false);
        ((CheckBox) view(R.id.cb_show_2_digits)).setChecked(true);
        clickUpdate();

        assertTrue(new SettingsStore(app).loadWidget(id).isShow2Digits());
        // Update starts the service for this widget, returns RESULT_OK carrying the id, and
        // finishes.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(HUDclockService.class.getName(), service.getComponent().getClassName());
        assertEquals(id, service.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithChangesAsksToDiscard() {
        open(true);
        // Back with no changes finishes at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        open(true);
        ((CheckBox) view(R.id.cb_show_2_digits)).setChecked(true);
        // After a change, back asks first; confirming discards the change, so the store keeps the
        // old value.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        clickOk(dialog);
        assertTrue(activity.isFinishing());
        assertFalse(new SettingsStore(app).loadWidget(id).isShow2Digits());
    }

    /** Records the widget ids that are freed, which Robolectric's AppWidgetHost does not keep. */
    @Implements(AppWidgetHost.class)
    public static class RecordingHost extends ShadowAppWidgetHost {
        /**
         * Static, so it outlives each test; the test clears it before use.
         */
        static final List<Integer> deleted = new ArrayList<>();

        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            deleted.add(appWidgetId);
        }
    }

    @Test
    @Config(shadows = RecordingHost.class)
    public void leavingANewWidgetsSetupCancelsIt() {
        RecordingHost.deleted.clear();
        open(false);
        // Recreating the activity, as on a configuration change, must not free the widget id.
        activity = controller.recreate().get();
        assertTrue(RecordingHost.deleted.isEmpty());

        activity.onBackPressed();
        // On a new widget, back shows a dialog; confirming finishes with RESULT_CANCELED.
        clickOk(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();
        // The id is freed once the activity is destroyed, exactly once.
        assertEquals(Arrays.asList(id), RecordingHost.deleted);
    }
}
