/*
 * Implements TextWatcher with empty bodies for the before, during and after callbacks, which the
 * text framework calls in that order on each edit.
 */
package pl.meltatix.hudclock.listeners;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * All callbacks do nothing, so subclasses override only the one they need.
 */
public abstract class TextWatcherAdapter implements TextWatcher
{
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
