/*
 * Moves a view sideways under the finger and fades it as it goes, then either hides it or snaps it
 * back when the finger lifts. ACTION_DOWN records the start x and clears the swiping flag; each
 * move measures against that start and turns swiping on once past the slop. Up and cancel always
 * end by resetting offset, opacity and the flag.
 */
package ru.jalvitia.konvent.view.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe a view sideways; a swipe over half its width hides it, a shorter one moves
 * it back.
 */
public final class SwipeDismissTouchListener implements View.OnTouchListener {
    public final View view;
    public final DismissCallbacks callbacks;
    /**
     * Pixels the finger must travel before a drag counts as a swipe, scaled for screen density.
     */
    public final int slop;
    public float downX;
    public boolean swiping;

    public SwipeDismissTouchListener(View view, DismissCallbacks callbacks) {
        this.view = view;
        this.callbacks = callbacks;
        this.slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Computed before the switch, so on ACTION_DOWN it uses the previous start and goes
        // unused.
        float deltaX = event.getRawX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                swiping = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once set, swiping stays on until up or cancel, so moving back inside the slop
                // still drags the view.
                if (Math.abs(deltaX) > slop) {
                    swiping = true;
                }
                if (swiping) {
                    view.setTranslationX(deltaX);
                    // Example: width 400 and deltaX -100 give alpha 1 - 100/400 = 0.75; at 400 or
                    // beyond it clamps to 0. Math.max(1, width) avoids dividing by zero before
                    // layout.
                    view.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / Math.max(1, view.getWidth())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // With width 400 the finger must end more than 200 pixels from where it went down.
                if (swiping && Math.abs(deltaX) > view.getWidth() / 2f) {
                    view.setVisibility(View.GONE);
                }
                // falls through to put the view back in place
            case MotionEvent.ACTION_CANCEL:
                view.setTranslationX(0f);
                view.setAlpha(1f);
                swiping = false;
                return true;
        }
        // Other actions, such as a second pointer, are not consumed.
        return false;
    }

    public interface DismissCallbacks {
    }
}
