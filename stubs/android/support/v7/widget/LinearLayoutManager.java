// Stand-in for the support library's LinearLayoutManager: RecyclerView's rows are always a
// vertical list.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
