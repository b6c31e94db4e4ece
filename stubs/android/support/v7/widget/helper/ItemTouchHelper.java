// Stand-in for the support library's ItemTouchHelper: swipes a RecyclerView's rows sideways. A row
// follows the finger in the directions that its callback's movement flags allow; released past the
// callback's swipe threshold (a share of the row's width), or flung faster than its escape
// velocity, it reaches onSwiped, else it goes back. Dragging rows up and down is not done.
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ItemTouchHelper {
    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int ACTION_STATE_SWIPE = 1;

    private final Callback callback;
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder touched;
    private float downX;
    private float downY;
    private float dX;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addTouchHelper(this);
    }

    /** Returns true while the event belongs to a swipe. */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = recyclerView.findHolderUnder(event.getX(), event.getY());
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (touched == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float moveX = event.getX() - downX;
                if (!swiping) {
                    int slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
                    if (Math.abs(moveX) <= slop || Math.abs(moveX) <= Math.abs(event.getY() - downY)
                            || (swipeFlags() & direction(moveX)) == 0) {
                        return false;
                    }
                    swiping = true;
                    // the row under the finger no longer gets this gesture
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    touched.itemView.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                dX = (swipeFlags() & direction(moveX)) == 0 ? 0 : moveX;
                recyclerView.invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                RecyclerView.ViewHolder swiped = touched;
                touched = null;
                if (!swiping) {
                    return false;
                }
                swiping = false;
                float defaultEscape = 120 * recyclerView.getResources().getDisplayMetrics().density;
                boolean pastThreshold = Math.abs(dX) >= callback.getSwipeThreshold(swiped) * swiped.itemView.getWidth();
                boolean flung = Math.signum(velocity) == Math.signum(dX)
                        && Math.abs(velocity) >= callback.getSwipeEscapeVelocity(defaultEscape);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && dX != 0 && (pastThreshold || flung)) {
                    swiped.itemView.setTranslationX(Math.signum(dX) * swiped.itemView.getWidth());
                    callback.onSwiped(swiped, direction(dX));
                } else {
                    swiped.itemView.setTranslationX(0);
                }
                dX = 0;
                return true;
        }
        return false;
    }

    /** Lets the callback draw the row that is being swiped. */
    public void onDraw(Canvas canvas) {
        if (touched != null && swiping) {
            callback.onChildDraw(canvas, recyclerView, touched, dX, 0, ACTION_STATE_SWIPE, true);
        }
    }

    private int swipeFlags() {
        return (callback.getMovementFlags(recyclerView, touched) >> 8) & 0xFF;
    }

    private static int direction(float dX) {
        return dX > 0 ? RIGHT : LEFT;
    }

    public abstract static class Callback {

        /** Movement flags: the directions a row may be dragged in and swiped in. */
        public static int b(int dragDirs, int swipeDirs) {
            return (dragDirs << 16) | (swipeDirs << 8);
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            return 0.5f;
        }

        public float getSwipeEscapeVelocity(float defaultValue) {
            return defaultValue;
        }

        /** Moves the row by dX. */
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            viewHolder.itemView.setTranslationX(dX);
        }
    }

    public abstract static class SimpleCallback extends Callback {
        private final int dragDirs;
        private final int swipeDirs;

        public SimpleCallback(int dragDirs, int swipeDirs) {
            this.dragDirs = dragDirs;
            this.swipeDirs = swipeDirs;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return b(dragDirs, swipeDirs);
        }
    }
}
