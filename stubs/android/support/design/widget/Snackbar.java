// Stand-in for the design library's Snackbar: a() shows the text to the user as a platform Toast.
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public class Snackbar {
    public static final int LENGTH_LONG = 0;

    private final View view;
    private final CharSequence text;

    private Snackbar(View view, CharSequence text) {
        this.view = view;
        this.text = text;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text);
    }

    /** Shows the text. */
    public void a() {
        Toast.makeText(view.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
