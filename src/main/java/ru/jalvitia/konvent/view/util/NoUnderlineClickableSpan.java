package ru.jalvitia.konvent.view.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text drawn without the link underline; a click is passed to listener.
 */
public final class NoUnderlineClickableSpan extends ClickableSpan {
    public View.OnClickListener listener;

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
