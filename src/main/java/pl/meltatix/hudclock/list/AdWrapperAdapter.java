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
public class AdWrapperAdapter extends RecyclerView.a<RecyclerView.w> {
    private RecyclerView.a wrapped;


    public AdWrapperAdapter(RecyclerView.a adapter) {
        this.wrapped = adapter;
        // Forwards the wrapped adapter's notifications, moving positions at or after the ad slot
        // up by one.
        adapter.a(new RecyclerView.c() {
            @Override
            public void a(int positionStart, int itemCount) {
                int ap = adPosition();
                positionStart = positionStart >= ap ? positionStart + 1 : positionStart;
                AdWrapperAdapter.this.a(positionStart, itemCount);
            }

            @Override
            public void b(int positionStart, int itemCount) {
                // Once the wrapped adapter is empty, this adapter's a() drops to 0 as well, so the
                // ad row is counted too: itemCount + 1.
                if (adapter.a() == 0) {
                    AdWrapperAdapter.this.b(positionStart, itemCount + 1);
                } else {
                    // The rows have already left the wrapped adapter, so the slot is the one that
                    // its count held before the removal.
                    int ap = adapter.a() + itemCount == 1 ? 1 : 2;
                    positionStart = positionStart >= ap ? positionStart + 1 : positionStart;
                    AdWrapperAdapter.this.b(positionStart, itemCount);
                }
            }
        });
    }

    public class AdViewHolder extends RecyclerView.w {
        private NativeExpressAdView adView;

        AdViewHolder(View itemView) {
            super(itemView);

        }

    }

    /**
     * Slot depends only on wrapped.a(). Example: 1 entry puts the ad at 1, after it; 5 entries put
     * it at 2, so a() is 6. -1 means there is no ad.
     */
    private int adPosition() {
        int adPosition;
        if (wrapped.a() == 0) adPosition = -1;
        else if (wrapped.a() == 1) adPosition = 1;
        else adPosition = 2;
        return adPosition;
    }

    @Override
    public int a() {
        return wrapped.a() == 0 ? 0 : wrapped.a() + 1;
    }

    @Override
    public int a(int position) {
        // -101 must not clash with the wrapped adapter's view types. WidgetListAdapter uses -1 and
        // -2.
        return adPosition() == position ? -101 :
                wrapped.a(position > adPosition() ? position - 1 : position);
    }

    @Override
    public RecyclerView.w a(ViewGroup parent, int viewType) {
        RecyclerView.w holder;
        if (viewType == -101) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_list_entry, parent, false);
            holder = new AdViewHolder(view);
        } else {
            holder = wrapped.a(parent, viewType);
        }
        return holder;
    }

    @Override
    public void a(RecyclerView.w holder, int position) {
        // The ad row is not bound through the wrapped adapter.
        if (adPosition() != position) {
            wrapped.a(holder, position > adPosition() ? position - 1 : position);
        }
    }

    /**
     * Example: with the ad at 2, position 4 maps to wrapped position 3.
     */
    public int toWrappedPosition(int position) {
        return position >= adPosition() ? position - 1 : position;
    }


}
