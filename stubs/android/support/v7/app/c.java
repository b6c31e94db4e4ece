// Stand-in for the support library's activity base under its shortened name: a platform
// Activity whose g() hands out the platform action bar wrapped as android.support.v7.app.a.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class c extends Activity {
    private a actionBar;

    public a g() {
        ActionBar platformBar = getActionBar();
        if (actionBar == null && platformBar != null) {
            actionBar = new a(platformBar);
        }
        return actionBar;
    }
}
