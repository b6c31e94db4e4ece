/*
 * Configuration screen for one clock widget: it reads the widget id and a reconfigure flag from
 * the launching intent, loads that widget's settings from SettingsStore, and fills checkboxes,
 * option rows and preview images from them. Every edit from a checkbox, popup menu, color or scale
 * panel, font dialog or title dialog writes into the single WidgetSettings object held in memory,
 * and redraws the affected previews through RenderTask. Nothing is stored until the update menu
 * action, which saves the settings, starts HUDclockService for the id, sets an OK result and
 * finishes. For a new widget, onCreate first sets a cancelled result, and onDestroy deletes the id
 * unless saving has cleared isNewWidget.
 */
package pl.meltatix.hudclock.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;

import pl.meltatix.hudclock.R;
import pl.meltatix.hudclock.listeners.GestureListener;
import pl.meltatix.hudclock.listeners.TextWatcherAdapter;
import pl.meltatix.hudclock.helpers.Logger;
import pl.meltatix.hudclock.preferences.FontPickerDialog;
import pl.meltatix.hudclock.preferences.ResizeCenter;
import pl.meltatix.hudclock.preferences.ThemeCenter;
import pl.meltatix.hudclock.settings.SettingsStore;
import pl.meltatix.hudclock.settings.WidgetSettings;
import pl.meltatix.hudclock.views.OptionTextView;
import pl.meltatix.hudclock.widget.HUDclockService;
import pl.meltatix.hudclock.widget.render.RenderTask;
import pl.meltatix.hudclock.widget.render.RendererFactory;
import pl.meltatix.hudclock.widget.render.WidgetRenderer;

public class WidgetSetupActivity extends BaseActivity
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ResizeCenter.ScaleChangeListener, ThemeCenter.ColorChangeListener
{
  private static final String LOG_TAG = "HUDclock Setup";
  /**
   * Font path value that getFontDisplayName shows with the default label, without looking for a
   * file.
   */
  private static final String FONT_DEFAULT_PIXEL = "pixel_default";

  /**
   * Throws NameNotFoundException when the package is not installed; each caller catches it and
   * falls back.
   */
  private CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException
  {
    return getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packageName, 0));
  }

  /**
   * Starts at 0, which is AppWidgetManager.INVALID_APPWIDGET_ID, so a launch with no extras also
   * reaches the finish() check in onCreate.
   */
  private int widgetId = 0;
  /**
   * True until the intent carries reconfigure=true or the settings are saved. It decides the
   * cancelled result, the discard prompt on back, and whether onDestroy deletes the id.
   */
  private boolean isNewWidget = true;

  private ResizeCenter resizeCenter;
  /**
   * widgetStore persists settings per widget id; widgetSettings is the working copy that every
   * control edits in place and that is only written back on save.
   */
  private SettingsStore widgetStore;
  private WidgetSettings widgetSettings;
  private ProgressDialog loadingDialog;
  /**
   * Built from the settings by RendererFactory; setFont's callback builds a new one after a font
   * is picked.
   */
  private WidgetRenderer textRenderer;

  /**
   * Upper-cased (English locale) copies of the color preference strings, handed to
   * ThemeCenter.show and matched again in onColorChanged to tell which color was edited.
   */
  private String timeColorKey;
  private String dateColorKey;
  private String amPmYearColorKey;
  private String shadowColorKey;

  /**
   * Filled only by the render listeners below; each listener indexes the bitmap array in the order
   * its callable built it.
   */
  private ImageView timePreview;
  private ImageView dayPreview;
  private ImageView ampmPreview;
  private ImageView monthPreview;
  private ImageView monthDayPreview;
  private ImageView yearPreview;

  /**
   * Its gravity, the OR of the horizontal and vertical alignment, places the preview the way the
   * chosen alignment would.
   */
  private LinearLayout layoutContainer;

  /**
   * Its label names the chosen app; it is disabled while the click action is turned off.
   */
  private CheckBox startAnotherActivityBox;

  private OptionTextView fontOption;
  private OptionTextView scaleOption;
  private OptionTextView horizontalAlignOption;
  private OptionTextView verticalAlignOption;

  private ThemeCenter themeControl;
  /**
   * Overlay shown behind an open panel; it is clickable only while shown, so a tap on it reaches
   * onClick and closes the panel.
   */
  private View dimmer;

  /**
   * The flag is set here so that back, a dimmer tap or an up swipe know which panel to close.
   */
  private void openThemePanel(String colorKey, int color)
  {
    themePanelOpen = true;
    themeControl.show(colorKey, color);
    showDimmer();
  }

  private void openResizePanel(float scale)
  {
    resizePanelOpen = true;
    resizeCenter.showWithScale(scale);
    showDimmer();
  }

  /**
   * Writes the path into the settings and updates the label only; the renderer is not rebuilt
   * here, so setFont recreates it before redrawing.
   */
  private void setFontPath(String fontPath)
  {
    widgetSettings.setCustomFont(fontPath);
    fontOption.setOption(getFontDisplayName(fontPath));
  }

  /**
   * Example: "/sdcard/fonts/Digital.ttf" gives "Digital", and "my.font.otf" gives "my" because the
   * name is cut at the first dot. ".hidden" keeps its full name because a dot at index 0 is not >
   * 0. A path whose file does not exist shows the default label.
   */
  private String getFontDisplayName(String fontPath)
  {
    String fontLabel;

    if (FONT_DEFAULT_PIXEL.equals(fontPath))
    {
      fontLabel = getString(R.string.default_value);
    }
    else
    {
      final File f = new File(fontPath);
      if (!f.exists())
      {
        fontLabel = getString(R.string.default_value);
      }
      else
      {
        fontLabel = f.getName();
        if (fontLabel.indexOf(".") > 0)
          fontLabel = fontLabel.substring(0, fontLabel.indexOf("."));
      }
    }
    return fontLabel;
  }

  /**
   * Replaces the plain title with a custom view showing the widget title; tapping it opens a
   * dialog that edits the title in the settings and the bar together.
   */
  private void setupActionBar()
  {
    final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayShowCustomEnabled(true);

      LayoutInflater inflater = getLayoutInflater();
      View actionBarView = inflater.inflate(R.layout.actionbar_custom, null);
      final TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.actionbar_title);
      actionBarTitle.setText(widgetSettings.getTitle());

      actionBarTitle.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          LayoutInflater inflater = getLayoutInflater();
          View dialogView = inflater.inflate(R.layout.dialog_title_picker, null);
          final EditText editText = (EditText) dialogView.findViewById(R.id.input_title);
          final TextInputLayout textInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_layout_title);

          // The dialog is built before the watcher is added because the watcher needs it to reach
          // the positive button.
          final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(WidgetSetupActivity.this)
              .setView(dialogView)
              .setCancelable(true)
              .setNegativeButton(R.string.cancel, null)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
              {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                  String title = editText.getText().toString();
                  widgetSettings.setTitle(title);
                  actionBarTitle.setText(title);
                }
              })
              .create();

          // The text is set before the watcher is attached, so this first fill does not run the
          // validation; only the user's edits do.
          editText.setText(widgetSettings.getTitle());
          // Puts the cursor at the end of the current title.
          editText.setSelection(widgetSettings.getTitle().length());
          editText.addTextChangedListener(new TextWatcherAdapter()
          {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
              // An empty title is not allowed
              boolean invalid = s.length() < 1;
              // An edit that leaves the field empty disables OK and shows the error; typing any
              // character enables it again and clears the error.
              dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!invalid);
              textInputLayout.setError(invalid ? getString(R.string.invalid_title) : null);
            }
          });

          dialog.show();
          // Set after show() so that it applies to the window of the dialog now on screen.
          dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
      });
      actionBar.setCustomView(actionBarView);
    }
  }

  /**
   * Used in onCreate for the checkbox label; if the saved package is no longer installed, it
   * returns the fixed fallback text instead of throwing.
   */
  private CharSequence getSelectedAppLabel()
  {
    try
    {
      return getAppLabel(widgetSettings.getActivityPackage());
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      Logger.info(LOG_TAG, "activity not found");
    }

    return "app not found";
  }

  /**
   * Cancelling by back or by a tap outside calls finishActivity(205), which closes the activity
   * picker started with that same request code in onCheckedChanged.
   */
  private ProgressDialog createLoadingDialog()
  {
    ProgressDialog dialog = new ProgressDialog(this);
    dialog.setTitle(null);
    dialog.setMessage(getString(R.string.loading_apps));
    dialog.setCancelable(true);
    dialog.setIndeterminate(true);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialogInterface)
      {
        finishActivity(205);
      }
    });
    return dialog;
  }

  /**
   * Only an upward swipe acts, and it closes the theme panel in preference to the resize panel.
   * Every direction returns true.
   */
  private class SwipeListener extends GestureListener
  {
    @Override
    public boolean onDirection(Direction direction)
    {
      if (direction == Direction.UP)
      {
        if (themePanelOpen)
          closeThemePanel();
        else if (resizePanelOpen)
          closeResizePanel();
      }

      return true;
    }
  }

  /**
   * Same order as closeThemePanel: clear the flag, hide the panel, then hide the dimmer.
   */
  private void closeResizePanel()
  {
    resizePanelOpen = false;
    resizeCenter.hide();
    hideDimmer();
  }

  /**
   * Read by onBackPressed, onClick and SwipeListener to decide which panel to close.
   */
  private boolean themePanelOpen = false;
  private boolean resizePanelOpen = false;

  private void closeThemePanel()
  {
    themePanelOpen = false;
    themeControl.hide();
    hideDimmer();
  }

  private void showDimmer()
  {
    dimmer.setClickable(true);
    dimmer.setAnimation(AnimationUtils.loadAnimation(WidgetSetupActivity.this, R.anim.alpha_in));
    dimmer.setVisibility(View.VISIBLE);
  }

  /**
   * The dimmer is made unclickable so that it stops taking taps once hidden.
   */
  private void hideDimmer()
  {
    dimmer.setClickable(false);
    dimmer.setVisibility(View.GONE);
    dimmer.setAnimation(AnimationUtils.loadAnimation(WidgetSetupActivity.this, R.anim.alpha_out));
  }

  /**
   * Starts all three render tasks; used when a change affects every part: scale, shadow color or
   * font.
   */
  private void refreshPreviews()
  {
    updateTimePreview();
    updateDatePreview();
    updateYearPreview();
  }

  /**
   * Format choice: mode24H picks time_24h_format; otherwise show2Digits picks time_12h_2d_format,
   * else time_12h_format. For example, mode24H false with show2Digits true renders the 12-hour,
   * two-digit format.
   */
  private void updateTimePreview()
  {
    Callable<Bitmap[]> timeProvider = new Callable<Bitmap[]>()
    {
      @Override
      public Bitmap[] call()
      {
        return widgetSettings.isMode24H()
            ? new Bitmap[] { textRenderer.renderTime(getString(R.string.time_24h_format)) }
            : widgetSettings.isShow2Digits()
                ? new Bitmap[] { textRenderer.renderTime(getString(R.string.time_12h_2d_format)) }
                : new Bitmap[] { textRenderer.renderTime(getString(R.string.time_12h_format)) };
      }
    };
    RenderTask.RenderListener renderListener = new RenderTask.RenderListener()
    {
      @Override
      public void onRendered(Bitmap[] bitmaps)
      {
        timePreview.setImageBitmap(bitmaps[0]);
      }
    };

    new RenderTask(timeProvider, renderListener).execute();
  }

  /**
   * Renders a fixed sample: entry 6 of the days array, entry 11 of the months array, and day "06".
   * The arrays need at least 7 and 12 entries, and the listener reads the bitmaps in the same
   * order.
   */
  private void updateDatePreview()
  {
    Callable<Bitmap[]> dateProvider = new Callable<Bitmap[]>()
    {
      @Override
      public Bitmap[] call()
      {
        return new Bitmap[] {
            textRenderer.renderDay(getResources().getStringArray(R.array.days)[6]),
            textRenderer.renderMonth(getResources().getStringArray(R.array.months)[11]),
            textRenderer.renderDate("06")
        };
      }
    };
    RenderTask.RenderListener renderListener = new RenderTask.RenderListener()
    {
      @Override
      public void onRendered(Bitmap[] bitmaps)
      {
        dayPreview.setImageBitmap(bitmaps[0]);
        monthPreview.setImageBitmap(bitmaps[1]);
        monthDayPreview.setImageBitmap(bitmaps[2]);
      }
    };

    new RenderTask(dateProvider, renderListener).execute();
  }

  /**
   * Renders sample "PM" and "2017"; whether the AM/PM image is shown is set separately by the
   * show_am_pm checkbox.
   */
  private void updateYearPreview()
  {
    Callable<Bitmap[]> ampmProvider = new Callable<Bitmap[]>()
    {
      @Override
      public Bitmap[] call()
      {
        return new Bitmap[] {
            textRenderer.renderAmPm("PM"),
            textRenderer.renderYear("2017")
        };
      }
    };
    RenderTask.RenderListener renderListener = new RenderTask.RenderListener()
    {
      @Override
      public void onRendered(Bitmap[] bitmaps)
      {
        ampmPreview.setImageBitmap(bitmaps[0]);
        yearPreview.setImageBitmap(bitmaps[1]);
      }
    };

    new RenderTask(ampmProvider, renderListener).execute();
  }

  /**
   * Popup anchored at the row's option view. Each known item stores a gravity and sets the row
   * label; an unknown id leaves the settings as they were, but the container gravity is applied
   * again anyway.
   */
  private void showHorizontalAlignMenu()
  {
    final PopupMenu popup = new PopupMenu(this, horizontalAlignOption.findViewById(R.id.option));
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.alignment_horizontal, popup.getMenu());
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        if (item.getItemId() == R.id.align_left)
        {
          widgetSettings.setHorizontalAlign(Gravity.LEFT);
          horizontalAlignOption.setOption(R.string.align_left);
        }
        else if (item.getItemId() == R.id.align_center)
        {
          widgetSettings.setHorizontalAlign(Gravity.CENTER_HORIZONTAL);
          horizontalAlignOption.setOption(R.string.align_center);
        }
        else if (item.getItemId() == R.id.align_right)
        {
          widgetSettings.setHorizontalAlign(Gravity.RIGHT);
          horizontalAlignOption.setOption(R.string.align_right);
        }

        // Example: Gravity.RIGHT ORed with Gravity.BOTTOM places the preview at the bottom right.
        layoutContainer.setGravity(widgetSettings.getHorizontalAlign() | widgetSettings.getVerticalAlign());
        return false;
      }
    });

    popup.show();
  }

  /**
   * Same flow as the horizontal menu, for the vertical gravity bits.
   */
  private void showVerticalAlignMenu()
  {
    final PopupMenu popup = new PopupMenu(this, verticalAlignOption.findViewById(R.id.option));
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.alignment_vertical, popup.getMenu());
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        if (item.getItemId() == R.id.align_top)
        {
          widgetSettings.setVerticalAlign(Gravity.TOP);
          verticalAlignOption.setOption(R.string.align_top);
        }
        else if (item.getItemId() == R.id.align_center)
        {
          widgetSettings.setVerticalAlign(Gravity.CENTER_VERTICAL);
          verticalAlignOption.setOption(R.string.align_center);
        }
        else if (item.getItemId() == R.id.align_bottom)
        {
          widgetSettings.setVerticalAlign(Gravity.BOTTOM);
          verticalAlignOption.setOption(R.string.align_bottom);
        }

        layoutContainer.setGravity(widgetSettings.getHorizontalAlign() | widgetSettings.getVerticalAlign());
        return false;
      }
    });

    popup.show();
  }

  /**
   * Called by ResizeCenter. Size affects every part, so all previews are redrawn.
   */
  @Override
  public void onScaleChanged(float scale)
  {
    widgetSettings.setUserScale(scale);

    // The percentage is rounded to a whole number, e.g. a scale of 1.5 shows "150%" and 0.53
    // shows "53%".
    scaleOption.setOption(String.format("%d%%", Math.round(scale * 100)));
    refreshPreviews();
  }

  /**
   * The date key stores the month color and the AM/PM-year key stores the year color; each redraws
   * the preview task that renders those parts.
   */
  @Override
  public void onColorChanged(int color, String colorKey)
  {
    // colorKey is matched against the keys given to openThemePanel. A shadow change redraws
    // every preview, the others only their own.
    if (timeColorKey.equals(colorKey))
    {
      widgetSettings.setTimeColor(color);
      updateTimePreview();
    }
    else if (dateColorKey.equals(colorKey))
    {
      widgetSettings.setMonthColor(color);
      updateDatePreview();
    }
    else if (amPmYearColorKey.equals(colorKey))
    {
      widgetSettings.setYearColor(color);
      updateYearPreview();
    }
    else if (shadowColorKey.equals(colorKey))
    {
      widgetSettings.setShadowColor(color);
      refreshPreviews();
    }
  }

  /**
   * A host with id 1 is created here just to call deleteAppWidgetId for the given id.
   */
  public void removeWidget(int id)
  {
    AppWidgetHost host = new AppWidgetHost(this, 1);

    host.deleteAppWidgetId(id);
  }

  /**
   * Handles the activity picker opened with request code 205; the loading dialog is dismissed
   * whatever the outcome.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 205)
    {
      loadingDialog.dismiss();
      if (resultCode == Activity.RESULT_OK)
      {
        // Takes the picked package and class from the returned intent's component, so an OK result
        // must carry a component.
        String appPackage = data.getComponent().getPackageName();
        String appName = data.getComponent().getClassName();
        widgetSettings.setActivityPackage(appPackage);
        widgetSettings.setActivityName(appName);
        try
        {
          CharSequence appLabel = getAppLabel(appPackage);
          Log.d(LOG_TAG, "selected app name: " + appLabel);
          startAnotherActivityBox.setText(Html.fromHtml(getString(R.string.pref_start_another_activity_enabled, appLabel)));
        }
        catch (PackageManager.NameNotFoundException e)
        {
          e.printStackTrace();
          Log.d(LOG_TAG, "activity not found");
          widgetSettings.setStartAnother(false);
          // setChecked(false) runs onCheckedChanged again, which sets the disabled label and
          // clears the setting as well.
          startAnotherActivityBox.setChecked(false);
        }
      }
      else
      {
        // Any result other than OK undoes the checkbox, which sets the disabled label through
        // onCheckedChanged.
        startAnotherActivityBox.setChecked(false);
        widgetSettings.setStartAnother(false);
      }
    }
  }

  /**
   * Checks in order: the theme panel, then the resize panel, then unsaved edits. A new widget
   * always asks before leaving. An existing one asks only when the stored settings for the id are
   * not equal to the edited copy.
   */
  @Override
  public void onBackPressed()
  {
    if (themePanelOpen)
    {
      closeThemePanel();
    }
    else if (resizePanelOpen)
    {
      closeResizePanel();
    }
    else if (isNewWidget || !widgetStore.loadWidget(widgetId).equals(widgetSettings))
    {
      new android.support.v7.app.AlertDialog.Builder(this)
          .setTitle(null)
          .setMessage(R.string.discard_changes_message)
          .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              // Leaving runs the normal back handling; for a new widget, onDestroy then deletes
              // the id.
              WidgetSetupActivity.super.onBackPressed();
            }
          })
          .setNegativeButton(R.string.cancel, null)
          .show();
    }
    else
    {
      super.onBackPressed();
    }
  }

  /**
   * Dispatches by checkbox id; each branch stores the value, then updates the preview or related
   * controls.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    switch (buttonView.getId())
    {
      case R.id.cb_clock_format:
        widgetSettings.setMode24H(isChecked);
        updateTimePreview();
        break;

      case R.id.cb_show_am_pm:
        widgetSettings.setShowAMPM(isChecked);
        // INVISIBLE rather than GONE keeps the space of the AM/PM image, so the other preview
        // parts do not move.
        ampmPreview.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        break;

      case R.id.cb_show_2_digits:
        widgetSettings.setShow2Digits(isChecked);
        updateTimePreview();
        break;

      case R.id.cb_disable_click_action:
        // Inverted: a checked box means the widget is not clickable, and choosing an app then
        // makes no sense, so that box is disabled.
        widgetSettings.setClickable(!isChecked);
        startAnotherActivityBox.setEnabled(!isChecked);
        break;

      // The setting is set to true before an app is picked; onActivityResult clears it again if
      // the pick is cancelled or the app cannot be found.
      case R.id.cb_start_another_activity:
        widgetSettings.setStartAnother(isChecked);
        if (isChecked)
        {
          // Asks the system activity picker for launcher entries; request code 205 links this call
          // to onActivityResult and to the loading dialog's cancel.
          Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
          mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

          Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
          pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);

          startActivityForResult(pickIntent, 205);
          loadingDialog.show();
        }
        else
        {
          startAnotherActivityBox.setText(Html.fromHtml(getString(R.string.pref_start_another_activity_disabled)));
        }
        break;
    }
  }

  /**
   * Only the dimmer is routed here; a tap on it closes whichever panel is open.
   */
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
      case R.id.dimmer :
        if (themePanelOpen)
          closeThemePanel();
        else if (resizePanelOpen)
          closeResizePanel();
        break;
    }
  }

  /**
   * Order matters: views and panels first, then the intent extras and result, then the settings,
   * the renderer and the control values, and the change listeners last.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setup_layout);
    timePreview = (ImageView) findViewById(R.id.iv_widget_time);
    dayPreview = (ImageView) findViewById(R.id.iv_widget_day);
    ampmPreview = (ImageView) findViewById(R.id.iv_widget_pm_am);
    monthPreview = (ImageView) findViewById(R.id.iv_widget_month);
    monthDayPreview = (ImageView) findViewById(R.id.iv_widget_month_day);
    yearPreview = (ImageView) findViewById(R.id.iv_widget_year);

    fontOption = (OptionTextView) findViewById(R.id.b_font);
    scaleOption = (OptionTextView) findViewById(R.id.b_scale);

    CheckBox mode24hBox = (CheckBox) findViewById(R.id.cb_clock_format);
    CheckBox showAmpmBox = (CheckBox) findViewById(R.id.cb_show_am_pm);
    CheckBox disableClickBox = (CheckBox) findViewById(R.id.cb_disable_click_action);
    CheckBox show2DigitsBox = (CheckBox) findViewById(R.id.cb_show_2_digits);
    startAnotherActivityBox = (CheckBox) findViewById(R.id.cb_start_another_activity);
    horizontalAlignOption = (OptionTextView)findViewById(R.id.b_horizontal_alignment);
    verticalAlignOption = (OptionTextView)findViewById(R.id.b_vertical_alignment);

    layoutContainer = (LinearLayout) findViewById(R.id.widget_layout);

    themeControl = (ThemeCenter) findViewById(R.id.theme_control);
    themeControl.setOnChangeListener(this);
    themeControl.initViews();

    resizeCenter = (ResizeCenter) findViewById(R.id.resize_control);
    resizeCenter.setOnChangeListener(this);
    resizeCenter.initViews();

    dimmer = findViewById(R.id.dimmer);
    dimmer.setOnClickListener(this);

    ((ImageView) findViewById(R.id.preview_background)).setImageDrawable(getWallpaper());

    loadingDialog = createLoadingDialog();

    timeColorKey = getString(R.string.pref_time_color).toUpperCase(Locale.ENGLISH);
    dateColorKey = getString(R.string.pref_date_color).toUpperCase(Locale.ENGLISH);
    amPmYearColorKey = getString(R.string.pref_am_pm_year_color).toUpperCase(Locale.ENGLISH);
    shadowColorKey = getString(R.string.pref_shadow_color).toUpperCase(Locale.ENGLISH);
    Bundle extras = getIntent().getExtras();

    if (extras != null)
    {
      // A missing id defaults to INVALID_APPWIDGET_ID, so the check below also catches absent
      // extras. A missing "reconfigure" flag counts as a new widget.
      widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      isNewWidget = !extras.getBoolean("reconfigure");
      Log.d(LOG_TAG, "Settings for widget id: " + widgetId + " isPendingCanceled: " + isNewWidget);
    }

    // A new widget is cancelled if setup is left without saving; saving replaces this result.
    if (isNewWidget)
    {
      Intent resultIntent = new Intent();

      resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
      setResult(Activity.RESULT_CANCELED, resultIntent);
    }

    // finish() only marks the activity to close; the rest of onCreate still runs.
    if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
    {
      finish();
    }

    widgetStore = new SettingsStore(this);

    widgetSettings = widgetStore.loadWidget(widgetId);

    // Created from the loaded settings, so it must come after loadWidget and before any preview is
    // rendered.
    textRenderer = RendererFactory.create(this, widgetSettings);
    setupActionBar();
    // Writes the same font back into the settings and sets the font label.
    setFontPath(widgetSettings.getCustomFont());

    mode24hBox.setChecked(widgetSettings.isMode24H());
    showAmpmBox.setChecked(widgetSettings.isShowAMPM());
    show2DigitsBox.setChecked(widgetSettings.isShow2Digits());
    ampmPreview.setVisibility(widgetSettings.isShowAMPM() ? View.VISIBLE : View.INVISIBLE);

    // Same rounded percentage as onScaleChanged.
    scaleOption.setOption(String.format("%d%%", Math.round(widgetSettings.getUserScale() * 100)));
    // Only LEFT and RIGHT set a label; any other stored value leaves the option text as inflated.
    if (widgetSettings.getHorizontalAlign() == Gravity.LEFT)
      horizontalAlignOption.setOption(R.string.align_left);
    else if (widgetSettings.getHorizontalAlign() == Gravity.RIGHT)
      horizontalAlignOption.setOption(R.string.align_right);

    if (widgetSettings.getVerticalAlign() == Gravity.TOP)
      verticalAlignOption.setOption(R.string.align_top);
    else if (widgetSettings.getVerticalAlign() == Gravity.BOTTOM)
      verticalAlignOption.setOption(R.string.align_bottom);

    layoutContainer.setGravity(widgetSettings.getHorizontalAlign() | widgetSettings.getVerticalAlign());
    disableClickBox.setChecked(!widgetSettings.isClickable());
    startAnotherActivityBox.setChecked(widgetSettings.isStartAnother());
    if (widgetSettings.isStartAnother())
    {
      startAnotherActivityBox.setText(Html.fromHtml(getString(R.string.pref_start_another_activity_enabled, getSelectedAppLabel())));
    }
    else
    {
      startAnotherActivityBox.setText(Html.fromHtml(getString(R.string.pref_start_another_activity_disabled)));
    }

    // Same rule as the disable-click handler: choosing an app is possible only while the widget is
    // clickable.
    startAnotherActivityBox.setEnabled(widgetSettings.isClickable());

    refreshPreviews();
    // A single detector is shared by both panels, so an up swipe on either reaches SwipeListener.
    final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(this, new SwipeListener());

    themeControl.setDetector(gestureDetector);
    resizeCenter.setDetector(gestureDetector);

    // Listeners are attached only after the initial setChecked calls, so loading the values does
    // not run onCheckedChanged.
    mode24hBox.setOnCheckedChangeListener(this);
    showAmpmBox.setOnCheckedChangeListener(this);
    show2DigitsBox.setOnCheckedChangeListener(this);
    disableClickBox.setOnCheckedChangeListener(this);
    startAnotherActivityBox.setOnCheckedChangeListener(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);

    MenuInflater inflater = getMenuInflater();

    inflater.inflate(R.menu.setup_menu, menu);

    return true;
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Configuration of a new widget was abandoned: free its id (onCreate set the cancel result). A
    // rotation also destroys the screen, but setup goes on in the new one.
    if (isNewWidget && !isChangingConfigurations())
    {
      removeWidget(this.widgetId);
    }
  }

  /**
   * On the update action, the settings are saved first; then the service is started for the id,
   * the widget is updated with a plain RemoteViews of the widget layout, and an OK result replaces
   * the cancelled one. finish() runs whether or not that block throws. The method returns false
   * for every item.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    super.onOptionsItemSelected(item);

    switch (item.getItemId())
    {
      case R.id.action_update:
        widgetStore.saveWidget(this.widgetId, this.widgetSettings);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RemoteViews updateViews = new RemoteViews(this.getPackageName(), R.layout.hud_clock_widget_layout);

        // Cleared before the try, so onDestroy keeps the saved id even if an exception skips the
        // OK result; in that case the earlier cancelled result stays.
        isNewWidget = false;
        try
        {
          Intent serviceIntent = new Intent(this, HUDclockService.class);

          serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
          startService(serviceIntent);
          appWidgetManager.updateAppWidget(this.widgetId, updateViews);

          Intent resultIntent = new Intent();

          resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
          setResult(Activity.RESULT_OK, resultIntent);
          Logger.info(LOG_TAG, "Result OK; widget ID: " + this.widgetId);
        }
        catch (Exception e)
        {
          Logger.error(LOG_TAG, "Error on submitting widget");
          e.printStackTrace();
        }

        finish();
        break;
      default :
        break;
    }

    return false;
  }

  /**
   * Dispatches by view id to one of the two alignment popups; other ids do nothing.
   */
  public void setAlignment(View view)
  {
    switch (view.getId())
    {
      case R.id.b_horizontal_alignment :
        showHorizontalAlignMenu();
        break;
      case R.id.b_vertical_alignment :
        showVerticalAlignMenu();
        break;
    }
  }

  /**
   * The dialog opens with the current font. On selection, the renderer is recreated from the
   * updated settings so that the previews redrawn next use the new font.
   */
  public void setFont(View view)
  {
    FontPickerDialog.FontSelectionListener listener = new FontPickerDialog.FontSelectionListener()
    {
      @Override
      public void onFontSelected(String fontName, String filePath)
      {
        Logger.info(LOG_TAG, "selected font: " + fontName + "; path: " + filePath);
        setFontPath(filePath);
        textRenderer = RendererFactory.create(WidgetSetupActivity.this, widgetSettings);
        refreshPreviews();
      }
    };

    new FontPickerDialog(this, listener, widgetSettings.getCustomFont()).show();
  }

  /**
   * The scale button opens the resize panel at the current scale. Each color button opens the
   * theme panel with its key and current color, and onColorChanged matches that key when a new
   * color comes back.
   */
  public void setTheme(View view)
  {
    switch (view.getId())
    {
      case R.id.b_scale :
        openResizePanel(this.widgetSettings.getUserScale());
        break;
      case R.id.b_time_theme :
        openThemePanel(timeColorKey, this.widgetSettings.getTimeColor());
        break;
      case R.id.b_date_theme :
        openThemePanel(dateColorKey, this.widgetSettings.getMonthColor());
        break;
      case R.id.b_year_theme :
        openThemePanel(amPmYearColorKey, this.widgetSettings.getYearColor());
        break;
      case R.id.b_shadow :
        openThemePanel(shadowColorKey, this.widgetSettings.getShadowColor());
        break;
    }
  }
}
