/*
 * Fills the widget list with rendered previews. onPreExecute runs on the main thread and clears
 * each listed widget's bitmap so its row shows the loader. doInBackground loads each widget's
 * settings and renders a bitmap off the main thread. Each result is then published back to the
 * main thread, where updateItem finds the row by widget id and refreshes it; rows removed from the
 * adapter in the meantime are skipped.
 */
package pl.meltatix.hudclock.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.List;

import pl.meltatix.hudclock.helpers.WidgetBitmapRenderer;
import pl.meltatix.hudclock.settings.SettingsStore;
import pl.meltatix.hudclock.settings.WidgetSettings;

public class PreviewLoadTask extends AsyncTask<Void, PreviewLoadTask.Progress, Void> {
    private WidgetListAdapter adapter;
    private List<Integer> widgetIds;
    private SettingsStore settingsStore;
    private WidgetBitmapRenderer previewRenderer;

    public PreviewLoadTask(Context context, WidgetListAdapter adapter, List<Integer> widgetIds) {
        this.adapter = adapter;
        this.widgetIds = widgetIds;
        this.settingsStore = new SettingsStore(context);
        this.previewRenderer = new WidgetBitmapRenderer(context);
    }

    /**
     * positionOfId returns -1 for a widget no longer in the list, so its result is dropped; a null
     * title keeps the current one, which lets onPreExecute clear only the bitmap.
     */
    private void updateItem(int widgetId, Bitmap bitmap, String title) {
        int position = adapter.positionOfId(widgetId);
        if (position > -1) {
            WidgetItem item = adapter.getItem(position);
            item.setBitmap(bitmap);
            if (title != null) {
                item.setTitle(title);
            }
            adapter.notifyItemChanged(position);
        }
    }

    protected Void loadPreviews(Void... nothing) {
        for (int widgetId : widgetIds) {
            WidgetSettings settings = settingsStore.loadWidget(widgetId);

            // Scale and ratio are reset on this freshly loaded instance so every preview is drawn
            // at the same proportions; the change is never saved.
            settings.setUserScale(1f);
            settings.setRatio(1f);

            Bitmap bitmap = previewRenderer.render(settings);
            publishProgress(new Progress(widgetId, bitmap, settings.getTitle()));
        }

        return null;
    }

    protected void applyProgress(Progress... values) {
        super.onProgressUpdate(values);

        // Each publishProgress call above passes exactly one Progress, so only values[0] is read;
        // its position field carries the widget id, not a list position.
        updateItem(values[0].position, values[0].bitmap, values[0].title);
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        return loadPreviews(nothing);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        for (int widgetId : widgetIds) {
            updateItem(widgetId, null, null);
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        applyProgress(values);
    }

    class Progress {
        private int position;
        private Bitmap bitmap;
        private String title;

        Progress(int position, Bitmap bitmap, String title) {
            this.position = position;
            this.bitmap = bitmap;
            this.title = title;
        }
    }
}
