/*
 * A default-style renderer for the "pixel_default" font that shifts the time and AM/PM text by -1
 * dp times the user scale instead of -1.5 dp.
 */
package pl.meltatix.hudclock.widget.render;

import android.content.Context;

import pl.meltatix.hudclock.settings.WidgetSettings;

public class PixelRenderer extends DefaultRenderer {

    PixelRenderer(Context context, WidgetSettings config) {
        super(context, config);
    }

    @Override
    float getTopOffset() {
        return dpToPx(-1 * config.getUserScale());
    }

    @Override
    float getBottomOffset() {
        return dpToPx(-1 * config.getUserScale());
    }
}
