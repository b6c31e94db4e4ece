/*
 * Draws one text string into a bitmap just large enough for its measured glyph bounds plus
 * margins, with a fill colour, a drop shadow and sizes scaled from dp by the given scale.
 */
package pl.meltatix.hudclock.widget.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import pl.meltatix.hudclock.settings.WidgetSettings;

public class DefaultRenderer extends WidgetRenderer {

    DefaultRenderer(Context context, WidgetSettings config) {
        super(context, config);
    }

    @Override
    protected Bitmap drawText(String text, float baseSize, Paint.Align align, int textColor, int shadowColor, String fontId, float scale, float xOffset) {

        float SHADOW_RADIUS = 1f;
        float XMARGIN = 6f;
        float YMARGIN = 2f;

        final float xMargin = dpToPx(XMARGIN * scale);
        final float yMargin = dpToPx(YMARGIN * scale);

        // main drawing area
        Canvas canvas = new Canvas();

        // font painting settings
        Paint paint = new Paint();

        // configure font typeface
        paint.setTypeface(loadTypeface(fontId, paint));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(dpToPx(baseSize * scale));
        paint.setTextAlign(align);
        paint.setShadowLayer(dpToPx(SHADOW_RADIUS * scale), dpToPx(SHADOW_RADIUS * scale), dpToPx(SHADOW_RADIUS * scale), shadowColor);

        // get final text size
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // calculate total dimension for the bitmap
        float bitmapWidth = bounds.right + xMargin;
        float bitmapHeight = bounds.height() + yMargin;

        float xPosition;

        // For RIGHT alignment the x handed to drawText marks where the text ends, so it is set one
        // margin past the measured text width.
        if (align == Paint.Align.LEFT)
            xPosition = yMargin - bounds.left;
        else
            xPosition = xMargin + paint.measureText(text);

        // The baseline sits at minus bounds.top, so the glyph tops touch y 0: bounds top -50 and
        // bottom 10 give height 60, baseline 50 and a bitmap 60 plus yMargin tall.
        float yPosition = bounds.height() - bounds.bottom;

        // 1. create final font bitmap
        Bitmap bitmap = Bitmap.createBitmap((int) bitmapWidth, (int) bitmapHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        // 2. draw the text
        canvas.drawText(text, xPosition + xOffset, yPosition, paint);

        return bitmap;
    }
}
