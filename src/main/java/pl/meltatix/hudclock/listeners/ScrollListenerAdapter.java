/*
 * Empty implementations of both AbsListView scroll callbacks, so a subclass overrides only the one
 * it needs.
 */
package pl.meltatix.hudclock.listeners;

import android.widget.AbsListView;

public abstract class ScrollListenerAdapter implements AbsListView.OnScrollListener
{
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
