/*
 * Turns each clock text part into a bitmap using one widget's settings: every public render method
 * picks that part's colour, a shadow colour derived from it, a base text size and an alignment,
 * then delegates drawing to the subclass's drawText. Sizes scale by the settings ratio times the
 * user scale, and the time and AM/PM parts also get a horizontal offset that subclasses can
 * change.
 */
package pl.meltatix.hudclock.widget.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import java.io.File;

import pl.meltatix.hudclock.helpers.DensityUtils;
import pl.meltatix.hudclock.settings.WidgetSettings;

public abstract class WidgetRenderer {

    private Context context;
    private DisplayMetrics metrics;

    protected WidgetSettings config;

    protected WidgetRenderer(Context context, WidgetSettings config) {
        this.context = context;
        // Display metrics are read once here and later decide anti-aliasing for the bundled font.
        this.metrics = context.getResources().getDisplayMetrics();
        this.config = config;
    }


    /**
     * Negative, so the time text is shifted left; at user scale 2 it is dpToPx(-3).
     */
    float getTopOffset() {
        return dpToPx(-1.5f * config.getUserScale());
    }

    float getBottomOffset() {
        return dpToPx(-1.5f * config.getUserScale());
    }

    protected float dpToPx(float dp) {
       return DensityUtils.dpToPx(context, dp);
    }


    public Bitmap renderTime(String time) {
        int textColor = config.getTimeColor();
        int shadowColor = DensityUtils.shadowColor(textColor, config.getShadowColor());
        String fontId = config.getCustomFont();
        float baseSize = 70f;
        // With ratio 1 and user scale 1.5 the 70 dp base size becomes 105 dp before conversion to
        // pixels.
        float scale = config.getRatio() * config.getUserScale();
        float xOffset = getTopOffset();
        return drawText(time, baseSize, Paint.Align.RIGHT, textColor, shadowColor, fontId, scale, xOffset);
    }

    protected abstract Bitmap drawText(String text, float baseSize, Paint.Align align, int textColor, int shadowColor, String fontId, float scale, float xOffset);

    protected Typeface loadTypeface(String fontId, Paint paint) {

        // The font setting is treated as a file path when such a file exists; any other value,
        // including null, falls back to the bundled pixel font asset.
        Typeface result;

        // configure font typeface
        if (fontId != null && new File(fontId).exists()) {

            // use custom font file on request
            paint.setAntiAlias(true);
            result = Typeface.createFromFile(fontId);
        } else {

            // use default font
            paint.setAntiAlias(metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT);
            // The bundled pixel font is anti-aliased only at the default 160 dpi density and drawn
            // with hard edges on any other density.
            result = Typeface.createFromAsset(context.getAssets(), "fonts/PixelFont.TTF");
        }

        return result;
    }

    public Bitmap renderDay(String day) {
        // Day, date and month all use the month colour and left alignment with no offset; only
        // their base sizes differ.
        int textColor = config.getMonthColor();
        int shadowColor = DensityUtils.shadowColor(textColor, config.getShadowColor());
        String fontId = config.getCustomFont();
        float baseSize = 18.5f;
        float scale = config.getRatio() * config.getUserScale();
        float xOffset = 0f;
        return drawText(day, baseSize, Paint.Align.LEFT, textColor, shadowColor, fontId, scale, xOffset);
    }

    public Bitmap renderDate(String date) {
        int textColor = config.getMonthColor();
        int shadowColor = DensityUtils.shadowColor(textColor, config.getShadowColor());
        String fontId = config.getCustomFont();
        float baseSize = 28.5f;
        float scale = config.getRatio() * config.getUserScale();
        float xOffset = 0f;
        return drawText(date, baseSize, Paint.Align.LEFT, textColor, shadowColor, fontId, scale, xOffset);
    }

    public Bitmap renderMonth(String month) {
        int textColor = config.getMonthColor();
        int shadowColor = DensityUtils.shadowColor(textColor, config.getShadowColor());
        String fontId = config.getCustomFont();
        float baseSize = 18.5f;
        float scale = config.getRatio() * config.getUserScale();
        float xOffset = 0f;
        return drawText(month, baseSize, Paint.Align.LEFT, textColor, shadowColor, fontId, scale, xOffset);
    }

    public Bitmap renderAmPm(String text) {
        // AM/PM and year share the year colour and 13 dp base size, but AM/PM is right-aligned and
        // shifted by the bottom offset.
        int textColor = config.getYearColor();
        int shadowColor = DensityUtils.shadowColor(textColor, config.getShadowColor());
        String fontId = config.getCustomFont();
        float baseSize = 13f;
        float scale = config.getRatio() * config.getUserScale();
        float xOffset = getBottomOffset();
        return drawText(text, baseSize, Paint.Align.RIGHT, textColor, shadowColor, fontId, scale, xOffset);
    }


    public Bitmap renderYear(String text) {
        int textColor = config.getYearColor();
        int shadowColor = DensityUtils.shadowColor(textColor, config.getShadowColor());
        String fontId = config.getCustomFont();
        float baseSize = 13f;
        float scale = config.getRatio() * config.getUserScale();
        float xOffset = 0f;
        return drawText(text, baseSize, Paint.Align.LEFT, textColor, shadowColor, fontId, scale, xOffset);
    }
}
