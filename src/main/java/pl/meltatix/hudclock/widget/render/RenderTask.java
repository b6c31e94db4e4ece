/*
 * Runs a supplied bitmap-producing Callable on the AsyncTask worker thread and hands its array to
 * a listener on the main thread in onPostExecute.
 */
package pl.meltatix.hudclock.widget.render;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.concurrent.Callable;

import pl.meltatix.hudclock.helpers.Logger;

public class RenderTask extends AsyncTask<Void, Void, Bitmap[]> {

    private static final String logTag = RenderTask.class.getSimpleName();
    private Callable<Bitmap[]> renderer;
    private RenderListener listener;

    public RenderTask(Callable<Bitmap[]> renderer, RenderListener listener) {
        this.renderer = renderer;
        this.listener = listener;
    }

    protected Bitmap[] renderInBackground(Void... params) {

        Bitmap[] bitmaps = null;

        // Any exception from the callable is logged and turns into a null result, which is still
        // passed to the listener, so listeners must accept null.
        try {
            bitmaps = renderer.call();
        } catch (Exception e) {
            Logger.error(logTag, "rendering task failed.");
            e.printStackTrace();
        }

        return bitmaps;
    }

    protected void notifyListener(Bitmap[] bitmaps) {
        // The listener from the constructor must not be null.
        listener.onRendered(bitmaps);
    }

    @Override
    protected Bitmap[] doInBackground(Void... params) {
        return renderInBackground(params);
    }

    @Override
    protected void onPostExecute(Bitmap[] bitmaps) {
        notifyListener(bitmaps);
    }

    public interface RenderListener {
        void onRendered(Bitmap[] bitmaps);
    }
}
