/*
 * A horizontal row that inflates its two text children from a layout resource, fills them from the
 * title and value XML attributes, and afterwards lets callers replace only the value text through
 * setOption.
 */
package pl.meltatix.hudclock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.meltatix.hudclock.AppAttrs;
import pl.meltatix.hudclock.R;

/**
 * Custom designed textview.
 * Displays title and description text
 */
public class OptionTextView extends LinearLayout {

    private TextView valueView;

    public OptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view puts the inflated views under this row; the casts below assume
        // the first two children are the title and value TextViews, in that order.
        inflater.inflate(R.layout.option_text_view, this, true);

        TextView name = (TextView) getChildAt(0);
        valueView = (TextView) getChildAt(1);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                AppAttrs.Styleable.OptionTextView,
                0, 0);
        try {
            // attribute 0: title, attribute 1: value
            name.setText(attributes.getString(0));
            valueView.setText(attributes.getString(1));
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            attributes.recycle();
        }
    }

    public void setOption(int resource) {
        valueView.setText(this.getResources().getString(resource));
    }

    public void setOption(String string) {
        valueView.setText(string);
    }
}
