package pl.meltatix.hudclock.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.NativeExpressAdView;

import pl.meltatix.hudclock.R;

/**
 * Inserts one extra ad row into the list of another adapter. Positions at or after the ad slot are
 * shifted by one between the two adapters.
 */
public class AdWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter wrapped;


    public AdWrapperAdapter(RecyclerView.Adapter adapter) {
        this.wrapped = adapter;
        // Forwards the wrapped adapter's notifications, moving positions at or after the ad slot
        // up by one.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                int ap = adPosition();
                positionStart = positionStart >= ap ? positionStart + 1 : positionStart;
                AdWrapperAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // Once the wrapped adapter is empty, this adapter's getItemCount() drops to 0 as
                // well, so the ad row is counted too: itemCount + 1.
                if (adapter.getItemCount() == 0) {
                    AdWrapperAdapter.this.notifyItemRangeRemoved(positionStart, itemCount + 1);
                } else {
                    // The rows have already left the wrapped adapter, so the slot is the one that
                    // its count held before the removal.
                    int ap = adapter.getItemCount() + itemCount == 1 ? 1 : 2;
                    positionStart = positionStart >= ap ? positionStart + 1 : positionStart;
                    AdWrapperAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
                }
            }
        });
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        private NativeExpressAdView adView;

        AdViewHolder(View itemView) {
            super(itemView);

        }

    }

    /**
     * Slot depends only on wrapped.getItemCount(). Example: 1 entry puts the ad at 1, after it; 5
     * entries put it at 2, so getItemCount() is 6. -1 means there is no ad.
     */
    private int adPosition() {
        int adPosition;
        if (wrapped.getItemCount() == 0) adPosition = -1;
        else if (wrapped.getItemCount() == 1) adPosition = 1;
        else adPosition = 2;
        return adPosition;
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() == 0 ? 0 : wrapped.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // -101 must not clash with the wrapped adapter's view types. WidgetListAdapter uses -1 and
        // -2.
        return adPosition() == position ? -101 :
                wrapped.getItemViewType(position > adPosition() ? position - 1 : position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == -101) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_list_entry, parent, false);
            holder = new AdViewHolder(view);
        } else {
            holder = wrapped.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The ad row is not bound through the wrapped adapter.
        if (adPosition() != position) {
            wrapped.onBindViewHolder(holder, position > adPosition() ? position - 1 : position);
        }
    }

    /**
     * Example: with the ad at 2, position 4 maps to wrapped position 3.
     */
    public int toWrappedPosition(int position) {
        return position >= adPosition() ? position - 1 : position;
    }


}
