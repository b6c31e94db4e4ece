/*
 * A panel with a seek bar for a scale from 40% to 150%, a percent label, and a dialog for typing
 * the value. initViews must run after the children are inflated and before showWithScale. Bar
 * progress p stands for scale (p + 40) / 100. Every progress change updates the scale and label
 * and reports the scale to the ScaleChangeListener. Tapping the label opens a text dialog, and its
 * OK button moves the bar, which reports the new value through the same path.
 */
package pl.meltatix.hudclock.preferences;

import android.content.Context;
import android.content.DialogInterface;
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

import pl.meltatix.hudclock.R;
import pl.meltatix.hudclock.listeners.TextWatcherAdapter;
import pl.meltatix.hudclock.views.GestureLayout;

public class ResizeCenter extends GestureLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private SeekBar scaleBar;
	private TextView scaleIndicator;

	/**
	 * A fraction, where 1.0 means 100%.
	 */
	private float scale;
	private ScaleChangeListener changeListener;

	public ResizeCenter(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Accepts whole numbers from 40 to 150 inclusive. Out-of-range values are raised as
	 * NumberFormatException so that one catch sets the error. Empty or non-numeric text fails
	 * parseInt the same way.
	 */
	private boolean isValidScale(String scale, TextInputLayout layout) {

		try {
			int s = Integer.parseInt(scale);
			if (s < 40 || s > 150) {
				throw new NumberFormatException();
			}

		} catch (NumberFormatException ex) {
			layout.setError(getContext().getString(R.string.invalid_scale));
			return false;
		}

		layout.setError(null);
		return true;
	}

	public void initViews() {
		// time size
		this.scaleBar = (SeekBar)findViewById(R.id.sb_time_size);
		// A maximum of 110 plus the offset of 40 covers 40% to 150%.
		this.scaleBar.setMax(110);
		this.scaleBar.setOnSeekBarChangeListener(this);

		this.scaleIndicator = (TextView)findViewById(R.id.scale_indicator);
		this.scaleIndicator.setOnClickListener(this);

	}

	public void showWithScale(float value) {
		this.scale = value;
		// scale is set directly because setProgress calls onProgressChanged only when the progress
		// changes. For example, 0.85 gives round(85) - 40 = 45. The bar clamps values outside 0.4
		// to 1.5 to its range.
		this.scaleBar.setProgress(Math.round(value * 100) - 40);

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
			case R.id.scale_indicator:
				// Whole percent, for example 0.85 gives "85".
				final String scaleStr = String.valueOf(Math.round(scale * 100));
				View contents = inflate(getContext(), R.layout.dialog_scale_picker, null);
				final EditText scaleInput = (EditText)contents.findViewById(R.id.input_scale);
				final TextInputLayout scaleInputLayout = (TextInputLayout)contents.findViewById(R.id.input_layout_scale);
				scaleInput.setText(scaleStr);
				scaleInput.setSelection(scaleStr.length());

				final AlertDialog dialog = new AlertDialog.Builder(getContext())
						.setView(contents)
						.setCancelable(true)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override public void onClick(DialogInterface dialog, int which) {

										// The OK button is enabled only while the text passes
										// isValidScale, and the preset text comes from the current
										// scale. For example, 120 sets progress 80, and
										// onProgressChanged then sets the scale to 1.2.
										int scaleValue = Integer.valueOf(scaleInput.getText().toString());

										scaleBar.setProgress(scaleValue - 40);
									}
								})
						.create();

				// The watcher is added after the initial setText, so it fires only on user edits.
				// Those happen after show, when getButton returns the button.
				scaleInput.addTextChangedListener(new TextWatcherAdapter() {
					@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
						boolean isValid = isValidScale(s.toString(), scaleInputLayout);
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
			case R.id.sb_time_size:
				// For example, progress 45 gives a scale of 0.85 and the label "85%".
				this.scale = (progress + 40) / 100f;
				this.scaleIndicator.setText(String.format("%d%%", progress + 40));
				break;
		}

		// Also runs for changes made by code, such as showWithScale and the dialog's OK button.
		if (changeListener != null) {
			changeListener.onScaleChanged(scale);
		}
	}

	@Override public void onStopTrackingTouch(SeekBar seekBar) { }

	public void setOnChangeListener(ScaleChangeListener listener) {
		changeListener = listener;
	}

	public interface ScaleChangeListener {
		void onScaleChanged(float scale);
	}

}
