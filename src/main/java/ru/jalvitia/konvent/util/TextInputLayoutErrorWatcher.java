package ru.jalvitia.konvent.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Set on a TextInputLayout's edit text as focus and text listener: the field taking focus names
 * the layout, and typing into it clears the layout's error.
 */
public class TextInputLayoutErrorWatcher implements View.OnFocusChangeListener, TextWatcher {
    public TextInputLayout textInputLayout;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ViewParent parent = v.getParent();
            while (parent instanceof View && !(parent instanceof TextInputLayout)) {
                parent = parent.getParent();
            }
            textInputLayout = parent instanceof TextInputLayout ? (TextInputLayout) parent : null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (textInputLayout != null) {
            textInputLayout.setError(null);
        }
    }
}
