// Stand-in for the support library's DividerItemDecoration: the theme's list divider, drawn by
// RecyclerView between its rows.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class DividerItemDecoration {
    public static final int VERTICAL = 1;

    private final Drawable divider;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray attributes = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
        divider = attributes.getDrawable(0);
        attributes.recycle();
    }

    Drawable getDrawable() {
        return divider;
    }
}
