/*
 * Picks the renderer class from the widget's font setting: "pixel_default" gets PixelRenderer and
 * every other value gets DefaultRenderer.
 */
package pl.meltatix.hudclock.widget.render;

import android.content.Context;

import pl.meltatix.hudclock.settings.WidgetSettings;

public class RendererFactory {
    public static WidgetRenderer create(Context context, WidgetSettings config) {

        WidgetRenderer renderer;

        // Switching on a String throws NullPointerException when the font setting is null.
        switch (config.getCustomFont()) {
            case "pixel_default":
                renderer = new PixelRenderer(context, config);
                break;
            default:
                renderer = new DefaultRenderer(context, config);
                break;
        }
        return renderer;
    }
}
