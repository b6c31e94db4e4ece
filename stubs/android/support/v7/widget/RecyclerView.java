// Stand-in for the support library's RecyclerView, with its nested classes under their shortened
// names: a vertical scrolling list that makes a holder for each of its adapter's rows, binds it, and
// lays the rows out anew, on the next pass of the main loop, whenever the adapter reports a change
// or a removal.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
    private final LinearLayout rows;
    private final List<w> holders = new ArrayList<>();
    private final List<ItemTouchHelper> touchHelpers = new ArrayList<>();
    private a adapter;
    private boolean rowsPending;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        // rows are always laid out vertically
    }

    public void addItemDecoration(DividerItemDecoration decoration) {
        rows.setDividerDrawable(decoration.getDrawable());
        rows.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    public void setAdapter(a adapter) {
        this.adapter = adapter;
        adapter.a(new c() {
            @Override
            public void a(int positionStart, int itemCount) {
                requestRows();
            }

            @Override
            public void b(int positionStart, int itemCount) {
                requestRows();
            }
        });
        requestRows();
    }

    private void requestRows() {
        if (!rowsPending) {
            rowsPending = true;
            post(() -> {
                rowsPending = false;
                showRows();
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void showRows() {
        rows.removeAllViews();
        holders.clear();
        for (int position = 0; position < adapter.a(); position++) {
            int viewType = adapter.a(position);
            w holder = adapter.a(rows, viewType);
            holder.position = position;
            holder.viewType = viewType;
            adapter.a(holder, position);
            holders.add(holder);
            rows.addView(holder.itemView);
        }
    }

    /** The holder of the row under the point (x, y) of this view, or null. */
    public ViewHolder findHolderUnder(float x, float y) {
        float contentY = y + getScrollY();
        for (w holder : holders) {
            View row = holder.itemView;
            if (contentY >= row.getTop() && contentY < row.getBottom() && x >= row.getLeft() && x < row.getRight()) {
                return holder;
            }
        }
        return null;
    }

    public void addTouchHelper(ItemTouchHelper helper) {
        touchHelpers.add(helper);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (ItemTouchHelper helper : touchHelpers) {
            if (helper.onTouchEvent(event)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (ItemTouchHelper helper : touchHelpers) {
            helper.onDraw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    /** Adapter: a() counts the rows, a(int) gives a row's view type. */
    public abstract static class a<VH extends w> {
        private final List<c> observers = new ArrayList<>();

        public abstract int a();

        public int a(int position) {
            return 0;
        }

        /** Creates a holder for a row of the view type. */
        public abstract VH a(ViewGroup parent, int viewType);

        /** Binds the holder to the row at the position. */
        public abstract void a(VH holder, int position);

        /** Registers an observer of changes. */
        public void a(c observer) {
            observers.add(observer);
        }

        /** Reports that rows changed. */
        public final void a(int positionStart, int itemCount) {
            for (c observer : new ArrayList<>(observers)) {
                observer.a(positionStart, itemCount);
            }
        }

        public final void c(int position) {
            a(position, 1);
        }

        /** Reports that rows were removed. */
        public final void b(int positionStart, int itemCount) {
            for (c observer : new ArrayList<>(observers)) {
                observer.b(positionStart, itemCount);
            }
        }

        public final void d(int position) {
            b(position, 1);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;
        int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The holder's adapter position. */
        public final int e() {
            return position;
        }

        /** The holder's view type. */
        public final int h() {
            return viewType;
        }
    }

    public abstract static class w extends ViewHolder {
        public w(View itemView) {
            super(itemView);
        }
    }

    /** Adapter observer: a() rows changed, b() rows removed. */
    public abstract static class c {
        public void a(int positionStart, int itemCount) {
        }

        public void b(int positionStart, int itemCount) {
        }
    }
}
