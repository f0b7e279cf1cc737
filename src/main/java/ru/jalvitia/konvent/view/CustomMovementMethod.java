/*
 * Movement method for text views that fires a clickable span on touch up, selects the span's range
 * on touch down, and hands every other touch to Touch.onTouchEvent for scrolling instead of the
 * parent class's handling. It allows arbitrary selection and moves the selection to the end of the
 * text on initialization and, depending on focus direction, when the view takes focus.
 */
package ru.jalvitia.konvent.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public final class CustomMovementMethod extends LinkMovementMethod {
    public volatile static CustomMovementMethod instance;

    public CustomMovementMethod() {
    }

    @Override
    public void onTakeFocus(TextView widget, Spannable text, int dir) {
        // For directions with any bit of the mask set, the selection moves to the end only when
        // there is no layout yet. Any other direction always moves it to the end.
        if ((dir & 0x82) != 0) {
            if (widget.getLayout() == null) {
                // This shouldn't be null, but do something sensible if it is.
                Selection.setSelection(text, text.length());
            }
        } else {
            Selection.setSelection(text, text.length());
        }
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Padding is subtracted and scroll added so x and y are in layout coordinates before
            // the line and offset under the touch are found.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            // A touch over a span is consumed on both down and up. The down selection marks the
            // span's full range, and the later up fires its click.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                return true;
            }
        }

        return Touch.onTouchEvent(widget, buffer, event);
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // put the cursor at the end of the text
        Selection.setSelection(text, text.length());
    }
}
