/*
 * Adapter for the widget list with delayed, undoable removal. scheduleRemoval stores a runnable
 * under the row's widget id in pendingRemovals and posts it for 5000 ms, which switches the row to
 * the deleted layout with an undo button. Undo cancels the runnable and drops the entry, so the
 * row turns back into a normal entry. If the delay runs out, removeItem takes the row out and
 * tells the Listener. View types are read from pendingRemovals on each call.
 */
package pl.meltatix.hudclock.list;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import pl.meltatix.hudclock.R;

public class WidgetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both view types are negative; getItemViewType returns ENTRY_OFF only while the row's id is a
     * key of pendingRemovals.
     */
    private final int ENTRY_ON = -1;
    private final int ENTRY_OFF = -2;

    private List<WidgetItem> items;
    /**
     * Keyed by widget id rather than position, so entries stay valid while other rows are removed
     * and positions shift.
     */
    private HashMap<Integer, Runnable> pendingRemovals = new HashMap<>();
    private Handler handler = new Handler();
    private Listener listener;

    public WidgetListAdapter(List<WidgetItem> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * The pending entry is dropped first so the id no longer reads as ENTRY_OFF; the listener is
     * told only after the row has left items and the view.
     */
    private void removeItem(int position) {
        final WidgetItem item = items.get(position);
        if (pendingRemovals.containsKey(item.getId())) {
            pendingRemovals.remove(item.getId());
        }
        if (items.contains(item)) {
            items.remove(position);
            notifyItemRemoved(position);
            listener.onItemRemoved(item.getId());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        final WidgetItem item = items.get(position);
        if (pendingRemovals.containsKey(item.getId())) {
            return ENTRY_OFF;
        } else {
            return ENTRY_ON;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ENTRY_ON) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_list_entry, parent, false);
            holder = new WidgetViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_list_entry_deleted, parent, false);
            holder = new DeletedViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WidgetItem item = items.get(position);

        // The undo button is wired at bind time and captures the item, not the position, since the
        // position can change before the click.
        if (getItemViewType(position) == ENTRY_OFF) {
            final DeletedViewHolder h = (DeletedViewHolder) holder;
            h.undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Runnable pendingRemovalRunnable = pendingRemovals.get(item.getId());
                    pendingRemovals.remove(item.getId());
                    if (pendingRemovalRunnable != null)
                        handler.removeCallbacks(pendingRemovalRunnable);
                    // With the pending entry gone, getItemViewType(position) returns ENTRY_ON
                    // again for this row.
                    WidgetListAdapter.this.notifyItemChanged(WidgetListAdapter.this.items.indexOf(item));
                }
            });
        } else {
            final WidgetViewHolder h = (WidgetViewHolder) holder;
            // The click listener is set once in the holder's constructor and reads widgetId, so
            // storing the id on each bind makes a recycled view report the widget it now shows.
            h.widgetId = item.getId();
            h.titleView.setText(item.getTitle());
            // A null bitmap, as set by PreviewLoadTask before rendering, shows the progress
            // spinner in place of a preview.
            h.loader.setVisibility(item.getBitmap() == null ? View.VISIBLE : View.INVISIBLE);
            h.previewView.setImageBitmap(item.getBitmap());
        }
    }

    public int positionOfId(int id) {
        // Returns -1 when no item has this id.
        return items.indexOf(new WidgetItem(id));
    }

    public WidgetItem getItem(int position) {
        return items.get(position);
    }

    public void scheduleRemoval(int position) {
        final WidgetItem item = items.get(position);
        // A second call for a row already pending does nothing, so there is at most one runnable
        // per id for undo to cancel.
        if (!pendingRemovals.containsKey(item.getId())) {
            notifyItemChanged(position);
            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // The item is looked up again when the delay ends, because earlier removals
                    // may have shifted its position during the 5000 ms wait.
                    removeItem(items.indexOf(item));
                }
            };
            handler.postDelayed(pendingRemovalRunnable, 5000);
            pendingRemovals.put(item.getId(), pendingRemovalRunnable);
        }
    }

    private class WidgetViewHolder extends RecyclerView.ViewHolder {
        private int widgetId;
        private TextView titleView;
        private ImageView previewView;
        private ProgressBar loader;

        WidgetViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.widget_title);
            previewView = (ImageView) itemView.findViewById(R.id.widget_preview);
            loader = (ProgressBar) itemView.findViewById(R.id.widget_preview_loader);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onWidgetClicked(widgetId);
                }
            });
        }
    }

    private class DeletedViewHolder extends RecyclerView.ViewHolder {
        private Button undoButton;

        DeletedViewHolder(View itemView) {
            super(itemView);
            undoButton = (Button) itemView.findViewById(R.id.b_undo);
        }
    }

    public interface Listener {
        void onWidgetClicked(int widgetId);
        void onItemRemoved(int widgetId);
    }
}
