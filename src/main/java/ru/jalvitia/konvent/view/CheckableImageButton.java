/*
 * Image button that holds a checked flag and exposes it in two ways. Its drawable state gains
 * state_checked while checked, so state-list drawables follow it, and an accessibility delegate
 * reports the button as checkable with its current value. toggle goes through setChecked, which
 * refreshes the drawable state and notifies accessibility services only when the value actually
 * changes.
 */
package ru.jalvitia.konvent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import ru.jalvitia.konvent.R;

/**
 * Image button implementing {@link Checkable}; when checked, its drawable state
 * includes {@code state_checked}.
 */
public class CheckableImageButton extends AppCompatImageButton implements Checkable {

    public CheckableImageButton(Context context) {
        this(context, null);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        // Applies imageButtonStyle from the theme as the default style.
        this(context, attrs, R.attr.imageButtonStyle);
    }

    public CheckableImageButton(
            final Context context,
            final AttributeSet attrs,
            final int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);

        // Report the button as checkable and expose its checked state to accessibility services
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityEvent(
                    final View host,
                    final AccessibilityEvent event
            ) {
                super.onInitializeAccessibilityEvent(host, event);

                // The event carries the checked value read through isChecked at the moment the
                // event is built.
                event.setChecked(isChecked());
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(
                    final View host,
                    final AccessibilityNodeInfoCompat info
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                // Both flags are set on the platform node that unwrap returns, each time the node
                // is initialized.
                info.unwrap().setCheckable(true);

                final boolean checked = isChecked();
                info.unwrap().setChecked(checked);
            }
        });
    }

    /**
     * The one extra state that onCreateDrawableState adds while checked.
     */
    public static final int[] DRAWABLE_STATE_CHECKED = new int[]{
            android.R.attr.state_checked,
    };

    /**
     * Writing this field directly skips the redraw and accessibility notice that setChecked
     * performs.
     */
    public boolean checked;

    @Override
    public final boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(final boolean checked) {
        if (this.checked != checked) {
            // Skipping unchanged values avoids redundant redraws and accessibility events.
            this.checked = checked;

            // Redraw to update the drawable state
            refreshDrawableState();

            // Notify accessibility that view is changed so that the talkback can read properly
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }

    @Override
    public final void toggle() {
        setChecked(!this.checked);
    }

    @Override
    public final int[] onCreateDrawableState(final int extraSpace) {
        final int[] drawableState;
        if (this.checked) {
            drawableState = mergeDrawableStates(
                    super.onCreateDrawableState(extraSpace + DRAWABLE_STATE_CHECKED.length),
                    DRAWABLE_STATE_CHECKED
            );
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }

        return drawableState;
    }
}
