/*
 * A colour-editing panel with hue, saturation, value and alpha seek bars and a hex label. The
 * current colour is held as the hsv array plus alpha, and initViews must run before show. show
 * loads a colour and title and moves the bars. A bar moved by the user writes into hsv. Any
 * progress change repaints the gradients and thumbs from hsv and reports the ARGB colour, keyed by
 * the title, to the ColorChangeListener. Tapping the hex label opens a dialog with live validation
 * and preview, and its OK button converts the hex into hsv and moves the bars.
 */
package pl.meltatix.hudclock.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import pl.meltatix.hudclock.R;
import pl.meltatix.hudclock.listeners.TextWatcherAdapter;
import pl.meltatix.hudclock.helpers.DensityUtils;
import pl.meltatix.hudclock.views.GestureLayout;

public class ThemeCenter extends GestureLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * The hue bar counts whole degrees from 0 to 360. The saturation and value bars run from 0 to
	 * 300, scaled to 0 to 1. The alpha bar runs from 0 to 255.
	 */
	private SeekBar hueBar;
	private SeekBar saturationBar;
	private SeekBar valueBar;
	private SeekBar alphaBar;

	private TextView colorText, alphaText;

	private TextView badge;

	/**
	 * Recoloured to the current colour each time the bars are repainted.
	 */
	private GradientDrawable hueThumb;
	private GradientDrawable saturationThumb;
	private GradientDrawable valueThumb;

	/**
	 * Hue in degrees, then saturation and value from 0 to 1. Color.colorToHSV fills it in place.
	 */
	private float[] hsv = new float[3];
    private int alpha = 0xFF;

	/**
	 * Also sent to the listener as the colour key.
	 */
	private String title;
	private ColorChangeListener changeListener;

	public ThemeCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * Draws a horizontal gradient track with rounded corners. The 8dp top and bottom inset makes
     * the track thinner than the bar.
     */
    private Drawable createGradientDrawable(int[] colors) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        // corners
        drawable.setCornerRadius(DensityUtils.dpToPx(getContext(), 1.5f));
        // border
        drawable.setStroke((int)DensityUtils.dpToPx(getContext(), 2), 0x80999999);
        drawable.setStroke((int)DensityUtils.dpToPx(getContext(), 1), 0x70555555);

        int margin = (int)DensityUtils.dpToPx(getContext(), 8);
        return new InsetDrawable(drawable, 0, margin, 0, margin);
    }

    private void updateColors(float[] hsv) {
        // HSVToColor always gives alpha 0xFF, so toHexString yields eight digits and the first
        // "FF" is the alpha. For example, red gives "FFFF0000" and then "#FF0000".
        colorText.setText(Integer.toHexString(Color.HSVToColor(hsv)).toUpperCase(Locale.ROOT).replaceFirst("FF", "#"));
        updateHueBar(hsv);
        updateSaturationBar(hsv);
        updateValueBar(hsv);
    }

    /**
     * parseColor accepts #RRGGBB or #AARRGGBB. Bad digits throw NumberFormatException, which is an
     * IllegalArgumentException, so the one catch covers both cases. The preview is updated only on
     * success.
     */
    private boolean applyHex(String hex, TextInputLayout layout, View colorPreview) {
        boolean result;

        try {
            int color = Color.parseColor("#" + hex);
            colorPreview.setBackgroundColor(color);
            layout.setError(null);
            result = true;
        } catch (IllegalArgumentException ex) {
            layout.setError(getContext().getString(R.string.invalid_hex));
            result = false;
        }

        return result;
    }

    /**
     * The hue track shows the full spectrum at the current saturation and value.
     */
    private void updateHueBar(float[] hsv) {
        hueBar.setProgressDrawable(buildHueDrawable(hsv));
        hueThumb.setColor(Color.HSVToColor(hsv));
        hueBar.setThumb(hueThumb);
    }

    private void updateSaturationBar(float[] hsv) {
        saturationBar.setProgressDrawable(buildSaturationDrawable(hsv));
        saturationThumb.setColor(Color.HSVToColor(new float[] { hsv[0], hsv[1], hsv[2] }));
        saturationBar.setThumb(saturationThumb);
    }

    private void updateValueBar(float[] hsv) {
        valueBar.setProgressDrawable(buildValueDrawable(hsv));
        valueThumb.setColor(Color.HSVToColor(new float[] { hsv[0], hsv[1], hsv[2] }));
        valueBar.setThumb(valueThumb);
    }

    // full hue spectrum in 30 degree steps, wrapping back to the first color
    private Drawable buildHueDrawable(float[] hsv) {
        // Indexes 0 to 11 take hues 0, 30 and so on up to 330; for example, index 4 is 120
        // degrees.
        int[] colors = new int[13];

        for (int i = 0; i < colors.length - 1; i++) {
            colors[i] = Color.HSVToColor(new float[] { i * 30, hsv[1], hsv[2] });
        }

        colors[colors.length - 1] = colors[0];
        return createGradientDrawable(colors);
    }

    /**
     * Runs from grey (saturation 0) to full saturation at the current hue and value.
     */
    private Drawable buildSaturationDrawable(float[] hsv) {
        int[] colors = new int[] {
                Color.HSVToColor(new float[] { hsv[0], 0f, hsv[2] }),
                Color.HSVToColor(new float[] { hsv[0], 1f, hsv[2] })};

        return createGradientDrawable(colors);
    }

    /**
     * Runs from black (value 0) to full brightness at the current hue and saturation.
     */
    private Drawable buildValueDrawable(float[] hsv) {
        int[] colors = new int[] {
                Color.HSVToColor(new float[] { hsv[0], hsv[1], 0f }),
                Color.HSVToColor(new float[] { hsv[0], hsv[1], 1f })};

        return createGradientDrawable(colors);
    }

	public void initViews() {
		this.badge = (TextView)findViewById(R.id.tv_theme_center_badge);

		this.hueBar = (SeekBar)findViewById(R.id.sb_hue);
		this.hueBar.setMax(360);
		this.hueBar.setOnSeekBarChangeListener(this);

		this.saturationBar = (SeekBar)findViewById(R.id.sb_saturation);
		// For example, progress 150 gives 0.5.
		this.saturationBar.setMax(300);
		this.saturationBar.setOnSeekBarChangeListener(this);

		this.valueBar = (SeekBar)findViewById(R.id.sb_value);
		this.valueBar.setMax(300);
		this.valueBar.setOnSeekBarChangeListener(this);

		this.alphaBar = (SeekBar)findViewById(R.id.sb_alpha);
		this.alphaBar.setMax(0xFF);
		this.alphaBar.setOnSeekBarChangeListener(this);

		this.colorText = (TextView)findViewById(R.id.tv_theme_color);
		this.colorText.setOnClickListener(this);

		this.alphaText = (TextView)findViewById(R.id.tv_theme_alpha);

        // Each bar gets its own thumb reference so that each can be given its own colour.
        this.hueThumb = (GradientDrawable)getResources().getDrawable(R.drawable.seekbar_thumb);
        this.saturationThumb = (GradientDrawable)getResources().getDrawable(R.drawable.seekbar_thumb);
        this.valueThumb = (GradientDrawable)getResources().getDrawable(R.drawable.seekbar_thumb);
	}

	public void show(String title, int color) {
		this.title = title;

        // colorToHSV ignores alpha, so alpha is stored on its own.
        this.alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);

		this.badge.setText(title);

        // Each setProgress that changes a bar calls onProgressChanged, which notifies the listener
        // but leaves hsv as it is, since the change is not the user's.
        this.alphaBar.setProgress(alpha);
        // The bars hold truncated whole numbers while hsv keeps the exact floats. For example, a
        // saturation of 0.501 stays in hsv while the bar shows 150.
        this.hueBar.setProgress((int)hsv[0]);
        this.saturationBar.setProgress((int)(hsv[1] * 300));
        this.valueBar.setProgress((int)(hsv[2] * 300));

		setVisibility(View.VISIBLE);
		Animation animIn = AnimationUtils.loadAnimation(getContext(), R.anim.animation_in);
		setAnimation(animIn);
	}

	public void hide() {
		setVisibility(View.INVISIBLE);
		Animation animOut = AnimationUtils.loadAnimation(getContext(), R.anim.animation_out);
		setAnimation(animOut);
	}

	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_theme_color:

				View contents = inflate(getContext(), R.layout.dialog_hex_picker, null);
				final EditText hexInput = (EditText)contents.findViewById(R.id.input_hex);
				final View display = contents.findViewById(R.id.color_display);
				final TextInputLayout hexInputLayout = (TextInputLayout)contents.findViewById(R.id.input_layout_hex);
				final AlertDialog dialog = new AlertDialog.Builder(getContext())
						.setView(contents)
						.setCancelable(true)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override public void onClick(DialogInterface dialog, int which) {
										// The button is enabled only for parseable text. An
										// eight-digit value carries alpha, but colorToHSV drops it
										// and the alpha bar is left unchanged.
										int color = Color.parseColor("#" + hexInput.getText());
										Color.colorToHSV(color, hsv);

										// hsv is already set on the line above, and these calls
										// are not from the user, so they only repaint and notify.
										valueBar.setProgress((int)(hsv[2] * 300));
                                        saturationBar.setProgress((int)(hsv[1] * 300));
                                        hueBar.setProgress((int)hsv[0]);
									}
								})
						.create();

				// Opaque colour from hsv. substring(2) drops the "FF" alpha, for example
				// "FF00FF00" gives "00FF00".
				int currentColor = Color.HSVToColor(hsv);
				display.setBackgroundColor(currentColor);
				String colorHex = Integer.toHexString(currentColor).substring(2).toUpperCase(Locale.ROOT);
				hexInput.setText(colorHex);
				hexInput.setSelection(colorHex.length());
				// The watcher is added after setText, so it fires only on user edits. Those happen
				// after show, when getButton returns the button.
				hexInput.addTextChangedListener(new TextWatcherAdapter() {
					@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
						boolean isValid = applyHex(s.toString(), hexInputLayout, display);
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isValid);
					}
				});

				dialog.show();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				break;
		}
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
			case R.id.sb_hue:
				// Only a move by the user sets hsv; the bar reports whole degrees.
				if (fromUser) this.hsv[0] = progress;
                // Repaints on every change, including changes made by code, so the tracks follow
                // hsv.
                updateColors(hsv);
				break;
			case R.id.sb_saturation:
				if (fromUser) this.hsv[1] = progress / 300f;
                updateColors(hsv);
				break;
			case R.id.sb_value:
				if (fromUser) this.hsv[2] = progress / 300f;
                updateColors(hsv);
				break;
			case R.id.sb_alpha:
				this.alpha = progress;
                // Integer percent, for example 128 * 100 / 255 = 50, giving "50%".
                this.alphaText.setText(String.format(Locale.ROOT,"%d%%", alpha * 100 / 0xFF));
				break;
		}

		// Sent for every change, whether from the user or from code, combining the stored alpha
		// with hsv.
		if (changeListener != null) {
			changeListener.onColorChanged(Color.HSVToColor(alpha, hsv), title);
		}
	}

	@Override public void onStopTrackingTouch(SeekBar seekBar) { }

	public void setOnChangeListener(ColorChangeListener listener) {
		changeListener = listener;
	}

	public interface ColorChangeListener {
		void onColorChanged(int color, String colorKey);
	}

}
