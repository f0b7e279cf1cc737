package ru.jalvitia.konvent.util;

import androidx.transition.ChangeBounds;
import androidx.transition.ChangeImageTransform;
import androidx.transition.ChangeTransform;
import androidx.transition.TransitionSet;

/**
 * Shared-element transition that zooms an image from its source view: bounds, transform and image
 * matrix change together.
 */
public class ZoomImageTransition extends TransitionSet {
    public ZoomImageTransition() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds());
        addTransition(new ChangeTransform());
        addTransition(new ChangeImageTransform());
    }
}
