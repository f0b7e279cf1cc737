/*
 * Adds nothing to DialogPreference; its constructors chain down to the four-argument one, with the
 * two-argument form choosing the default style attribute.
 */
package ru.jalvitia.konvent.dialog;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.DialogPreference;

import ru.jalvitia.konvent.R;

public class CustomizedPreferenceDialog extends DialogPreference {
    public CustomizedPreferenceDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomizedPreferenceDialog(Context context,
                                AttributeSet attrs) {
        // TypedArrayUtils.getAttr uses the app's dialogPreferenceStyle when the theme defines it
        // and falls back to the platform attribute otherwise.
        this(context, attrs, TypedArrayUtils.getAttr(context, R.attr.dialogPreferenceStyle,
                android.R.attr.dialogPreferenceStyle));
    }

    public CustomizedPreferenceDialog(Context context) {
        this(context, null);
    }

    public CustomizedPreferenceDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
