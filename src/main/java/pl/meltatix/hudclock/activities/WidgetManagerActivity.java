/*
 * Lists each app widget instance of the HUDclockWidget provider, titled from SettingsStore. The
 * user can swipe a row away to remove it or tap it to reopen WidgetSetupActivity for
 * reconfiguration. The RecyclerView shows AdWrapperAdapter, which wraps WidgetListAdapter, so
 * adapter positions are translated before they reach the inner adapter. A swipe leads, optionally
 * through a confirmation dialog, to WidgetListAdapter.scheduleRemoval. The listener callback
 * onItemRemoved then shows a snackbar and frees the id in the AppWidgetHost. PreviewLoadTask
 * renders previews at startup and again after a successful reconfiguration.
 */
package pl.meltatix.hudclock.activities;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.meltatix.hudclock.HUDclockWidget;
import pl.meltatix.hudclock.R;
import pl.meltatix.hudclock.helpers.DensityUtils;
import pl.meltatix.hudclock.helpers.Logger;
import pl.meltatix.hudclock.list.AdWrapperAdapter;
import pl.meltatix.hudclock.list.PreviewLoadTask;
import pl.meltatix.hudclock.list.WidgetItem;
import pl.meltatix.hudclock.list.WidgetListAdapter;
import pl.meltatix.hudclock.settings.SettingsStore;

public class WidgetManagerActivity extends BaseActivity implements WidgetListAdapter.Listener {

  private static final String TAG = WidgetManagerActivity.class.getSimpleName();

  private AppWidgetHost appWidgetHost;
  private CoordinatorLayout rootLayout;
  private AdWrapperAdapter listAdapter;
  private WidgetListAdapter widgetAdapter;
  private SettingsStore settings;
  private InterstitialAd interstitialAd;
  /**
   * Wall-clock milliseconds of the last ad, compared in maybeShowAd; while it stays at its default
   * 0, any current clock value already counts as past the 90-second gap.
   */
  long lastAdShownTime;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.widget_manager_layout);

    rootLayout = (CoordinatorLayout)findViewById(R.id.manager_root);
    settings = new SettingsStore(this);
    // The host is used here only to release widget ids in onItemRemoved.
    appWidgetHost = new AppWidgetHost(this, 1);

    int[] ids = AppWidgetManager.getInstance(this).
        getAppWidgetIds(new ComponentName(this, HUDclockWidget.class));
    // The placeholder shows only when the provider has zero instances; onItemRemoved re-evaluates
    // it later.
    findViewById(R.id.no_widgets_indicator).setVisibility(ids.length > 0 ? View.GONE : View.VISIBLE);

    RecyclerView widgets = (RecyclerView)findViewById(R.id.widgets_list);
    widgets.setLayoutManager(new LinearLayoutManager(this));
    widgets.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    List<WidgetItem> widgetList = new ArrayList<>();
    for (int id : ids) {
      // Each row's title is read from the settings saved under that widget id.
      widgetList.add(new WidgetItem(id, settings.loadWidget(id).getTitle()));
    }
    widgetAdapter = new WidgetListAdapter(widgetList, this);
    listAdapter = new AdWrapperAdapter(widgetAdapter);
    widgets.setAdapter(listAdapter);

    setupSwipeActions(widgets);

    // Previews load asynchronously for every id after the adapter is attached, so rows first
    // appear with titles only.
    new PreviewLoadTask(this, widgetAdapter, DensityUtils.toList(ids)).execute();
  }

  private void setupSwipeActions(RecyclerView widgets) {
    // ARGB colors for the background revealed behind a swiped row and for the delete icon drawn on
    // it.
    int swipeColor = 0xffd32f2f;
    int iconColor = 0xfffafafa;

    final Drawable background = new ColorDrawable(swipeColor);
    final Drawable deleteIcon = ContextCompat.getDrawable(this, R.drawable.ic_delete_white_24dp);

    // SRC_ATOP repaints the icon's opaque pixels with iconColor and keeps its transparency.
    deleteIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP | ItemTouchHelper.DOWN,
        ItemTouchHelper.RIGHT) {
      @Override
      public float getSwipeEscapeVelocity(float defaultValue) {
        // Ten times the default escape velocity, so a quick fling alone rarely dismisses a row and
        // the 40% threshold decides instead.
        return defaultValue * 10;
      }

      @Override
      public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // dismiss item when swiped >40% of width
        return 0.4f;
      }

      @Override
      public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // used for up/down movement
        return true;
      }

      @Override
      public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // listAdapter wraps widgetAdapter, so the position goes through toWrappedPosition before
        // removing from widgetAdapter.
        final int position = listAdapter.toWrappedPosition(viewHolder.getAdapterPosition());
        // With the hint enabled, removal waits until the confirmation dialog is dismissed.
        if (settings.isWidgetRemoveHint()) {
          showRemoveDialog(position);
        } else {
          widgetAdapter.scheduleRemoval(position);
        }
      }

      @Override
      public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // ad rows and the "no widgets" row cannot be swiped
        if (viewHolder instanceof AdWrapperAdapter.AdViewHolder ||
            viewHolder.getItemViewType() == -2) {
          // Zero flags disable both drag and swipe for that row.
          return 0;
        }
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
      }

      @Override
      public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0)
        {
          // Get RecyclerView item from the ViewHolder
          View itemView = viewHolder.itemView;

          // A third of the row height sizes and insets the icon. For example, a 150 px row gives
          // ratio 50, so the icon is a 50 px square inset 50 px from the top, the bottom and the
          // leading edge.
          float ratio = ((float) itemView.getBottom() - itemView.getTop()) / 3;

          if (dX > 0) {
            // A swipe to the right fills the strip from the row's left edge to dX.
            background.setBounds(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());

            deleteIcon.setBounds((itemView.getLeft() + (int)ratio), (itemView.getTop() + (int)ratio),
                                 (itemView.getLeft() + (int)(ratio * 2)), (itemView.getBottom() - (int) ratio));
          } else {
            // A swipe to the left fills from right + dX (dX is negative) to the right edge.
            background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());

            deleteIcon.setBounds((itemView.getRight() - (int) (ratio * 2)), (itemView.getTop() + (int) ratio),
                                 (itemView.getRight() - (int) ratio), (itemView.getBottom() - (int) ratio));
          }

          background.draw(c);
          deleteIcon.draw(c);
        }
        // The background and icon are drawn first; super then translates the row itself by dX over
        // them.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
      }
    };

    ItemTouchHelper helper = new ItemTouchHelper(swipeCallback);
    helper.attachToRecyclerView(widgets);
  }

  private void showRemoveDialog(int position) {
    // The id is kept rather than the position, since rows may shift while the dialog is open.
    final int widgetId = widgetAdapter.getItem(position).getId();
    View view = getLayoutInflater().inflate(R.layout.dialog_widget_remove, null);
    final CheckBox neverShowAgain = (CheckBox) view.findViewById(R.id.cb_never_show_again);
    // A non-cancelable dialog ignores the back key and outside taps, so only OK, whose null
    // listener just closes it, triggers onDismiss.
    new AlertDialog.Builder(this).setTitle(null).setView(view).setCancelable(false).
        setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            // A checked box turns the hint off for later swipes.
            settings.setWidgetRemoveHint(!neverShowAgain.isChecked());
            // The position is looked up again from the saved id, and the removal goes ahead
            // whatever the checkbox state.
            widgetAdapter.scheduleRemoval(widgetAdapter.positionOfId(widgetId));
          }
        }).setPositiveButton(R.string.ok, null).create().show();
  }

  private void maybeShowAd() {
    final long now = System.currentTimeMillis();
    Logger.log(TAG, "time left to show ad: " + (lastAdShownTime + 90_000 - now) / 1000 + "s");
    // Strictly more than 90 000 ms must have passed since lastAdShownTime.
    if (now > lastAdShownTime + 90_000) {
      showAd();
    }
  }

  private void showAd() {
  }

  @Override
  public void onWidgetClicked(int id) {
    Intent intent = new Intent(this, WidgetSetupActivity.class);
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    // The setup activity gets the widget id and a flag marking this as a reconfiguration.
    intent.putExtra("reconfigure", true);
    // 17205 is the request code that onActivityResult matches.
    this.startActivityForResult(intent, 17205);
    maybeShowAd();
  }

  @Override
  public void onItemRemoved(int id) {
    Snackbar.make(rootLayout,
               getString(R.string.widget_deleted, id),
               Snackbar.LENGTH_LONG).show();
    // The placeholder is re-evaluated from the adapter's current count.
    findViewById(R.id.no_widgets_indicator).setVisibility(widgetAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    appWidgetHost.deleteAppWidgetId(id);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 17205) {
      Logger.log(TAG, "widget setup result" + resultCode);
      if (resultCode == RESULT_OK) {
        // A missing id extra falls back to 0.
        int id = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        Logger.log(TAG, "updating preview for widget: " + id);
        // Only the reconfigured widget's preview is reloaded, not the whole list.
        new PreviewLoadTask(this, widgetAdapter, Collections.singletonList(id)).execute();
      }
    }
  }
}
