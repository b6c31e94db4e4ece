/*
 * Re-exposes the generated OptionTextView attribute array through a nested holder, where custom
 * views can read it from their layouts.
 */
package pl.meltatix.hudclock;

/**
 * Attribute arrays that the app's custom views read from their layouts.
 */
public final class AppAttrs {

    public static final class Styleable {
        // index 0: title, index 1: value
        public static final int[] OptionTextView = R.styleable.OptionTextView;
    }
}
