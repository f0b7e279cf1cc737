/*
 * ConstraintLayout that holds message views, with a Handler bound to the looper of the thread that
 * builds it and an int topViewId field.
 */
package ru.jalvitia.konvent.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Container view for message widgets.
 */
public class MessagesView extends ConstraintLayout {

    /**
     * Created with the current thread's looper, so the view must be built on a thread that has
     * one, as the main thread does.
     */
    public final Handler handler = new Handler();

    public int topViewId;

    public MessagesView(Context context) {
        super(context);
    }

    public MessagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
