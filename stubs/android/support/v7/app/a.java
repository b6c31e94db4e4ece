// Stand-in for the support library's action bar under its shortened name, over the platform
// android.app.ActionBar.
package android.support.v7.app;

import android.app.ActionBar;
import android.view.View;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Shows or hides the title. */
    public void a(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /** Shows or hides the custom view. */
    public void b(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    /** Sets the custom view. */
    public void a(View view) {
        bar.setCustomView(view);
    }
}
