/*
 * Text view that shortens long text and appends a colored, clickable show-more label, and after
 * expanding adds a show-less label that collapses it again. Text set from outside is kept in
 * original, while the collapsed and expanded forms are rebuilt into two reusable builders.
 * Truncation works either by character count, in setText and collapse, or by line count, where
 * setMaxLines caps the first layout pass and onMeasure then cuts the last visible line to leave
 * room for the label. A touch listener delivers clicks to the label spans.
 */
package ru.jalvitia.konvent.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import ru.jalvitia.konvent.view.util.NoUnderlineClickableSpan;

public class BetterShowMoreTextView extends AppCompatTextView {

    /**
     * Either limit is off at zero or below. setMaxVisibleLines turns the character limit off, and
     * collapse gives a positive character limit precedence over the line limit.
     */
    public int lineLimit = -1;
    public int charLimit = -1;
    public String ellipsis = "\u2026Show more";
    public String showLess = "\u2026Show less";
    public int showMoreTextColor = Color.RED;
    public int showLessTextColor = Color.RED;
    /**
     * expandedText and smallText are reused across calls and compared by identity in setText, so
     * replacing them with other objects would make setText treat internal text as new outside
     * text.
     */
    public SpannableStringBuilder expandedText;
    public boolean isCollapsed = false;
    public CharSequence original;
    public SpannableStringBuilder smallText;

    public BetterShowMoreTextView(Context context) {
        this(context, null);
    }

    public BetterShowMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView widget = (TextView) v;
                CharSequence text = widget.getText();
                // Spans are looked up on a Spannable copy of the text, which holds the same span
                // objects, so calling onClick on them acts on the real labels.
                Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Padding is removed and scroll added so the point is in layout coordinates
                    // before the line and character offset under the finger are found.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                    // Over a label, both down and up are consumed so the view keeps getting the
                    // gesture, but only up fires the click. Touches elsewhere return false and
                    // fall through to normal handling.
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public final void addLessButton(SpannableStringBuilder ssb) {
        // The label span covers exactly the appended range, and the exclusive flags keep text
        // inserted at either edge out of it. Example: a builder of length 3 plus the ten-character
        // default label gives spans from 3 to 13.
        int start = ssb.length();
        ssb.append(showLess);
        int end = ssb.length();
        NoUnderlineClickableSpan span = new NoUnderlineClickableSpan();
        span.listener = v -> collapse();
        ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(showLessTextColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public final void addMoreButton(SpannableStringBuilder ssb) {
        int start = ssb.length();
        ssb.append(ellipsis);
        int end = ssb.length();
        NoUnderlineClickableSpan span = new NoUnderlineClickableSpan();
        span.listener = v -> expand();
        ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(showMoreTextColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public final void collapse() {
        // A positive character limit with original text truncates at once. Otherwise the line
        // limit only caps the lines here, and onMeasure makes the cut and adds the label. With
        // neither limit, only the flag changes.
        isCollapsed = true;
        if (charLimit > 0 && original != null) {
            showCollapsedText(original, charLimit);
        } else if (lineLimit > 0) {
            setMaxLines(lineLimit);
        }
    }

    /**
     * Collapses an expanded text and expands a collapsed one.
     */
    public final void switchFullText() {
        if (isCollapsed) {
            expand();
        } else {
            collapse();
        }
    }

    public final void expand() {
        isCollapsed = false;

        // Lifts any line cap that collapse set, then rebuilds expandedText from original.
        setMaxLines(Integer.MAX_VALUE);

        if(expandedText == null) {
            expandedText = new SpannableStringBuilder();
        } else {
            expandedText.replace(0, expandedText.length(), "");
        }
        expandedText.append(original);

        // The show-less label is added only when collapsing shortens the text: in character mode
        // when original is longer than the limit, such as 250 characters against 100, and in line
        // mode when the last collapsed form was shorter than original.
        if (charLimit > 0 && original.length() > charLimit) {
            addLessButton(expandedText);
        } else if (lineLimit > 0) {
            if (smallText != null && smallText.length() < original.length()) {
                addLessButton(expandedText);
            }
        }

        // Passing the builder itself lets setText recognize it by identity and leave original as
        // it is.
        setText(expandedText, BufferType.SPANNABLE);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        // Acts only in line mode while collapsed and when the laid-out text needs more lines than
        // allowed. The setText below triggers another layout.
        if (lineLimit > 0 && layout.getLineCount() > lineLimit && isCollapsed && original != null) {
            CharSequence text = getLayout().getText();
            int lineStart = getLayout().getLineStart(lineLimit - 1);
            int lineEnd = getLayout().getLineEnd(lineLimit -1);
            // A trailing newline on the last allowed line is not counted as visible text.
            if (text.charAt(lineEnd - 1) == '\n' && lineEnd > lineStart) {
                lineEnd--;
            }
            Paint paint = getLayout().getPaint();
            // The room left on that line is the content width minus the label width. Example: 300
            // px content and a 60 px label leave 240 px. If the line measures 270 px, end steps
            // back to the previous space, and if that prefix measures 230 px it fits and becomes
            // cut.
            float w = getMeasuredWidth() - (getCompoundPaddingLeft() + getCompoundPaddingRight());
            w -= paint.measureText(ellipsis);
            int end = lineEnd;
            // If no prefix fits, cut stays at lineStart and the collapsed text ends before the
            // last allowed line.
            int cut = lineStart;
            while (end > lineStart) {
                if (paint.measureText(text, lineStart, end) <= w) {
                    cut = end;
                    break;
                }
                // step back to the previous space
                do {
                    end--;
                } while (end > 0 && text.charAt(end) != ' ');
            }

            showCollapsedText(original, cut);
        }
    }

    public final void showCollapsedText(CharSequence chars, int endLimit) {
        if(smallText == null) {
            smallText = new SpannableStringBuilder();
        } else {
            smallText.replace(0, smallText.length(), "");
        }
        // endLimit counts characters from the start of chars and must lie between 0 and its
        // length.
        smallText.append(chars, 0, endLimit);
        addMoreButton(smallText);
        setText(smallText, BufferType.SPANNABLE);
    }

    public void setMaxVisibleLines(int newval) {
        // Switches to line mode by turning the character limit off. A value of zero or below
        // leaves the current text and line cap unchanged.
        lineLimit = newval;
        charLimit = -1;

        if (lineLimit > 0) {
            isCollapsed = true;
            collapse();
        }
    }

    public void setShowCharLimit(int count) {
        // A zero count only prints a stack trace and changes nothing. Any other count is stored
        // and the current collapsed or expanded state is reapplied, so a negative count turns
        // character mode off.
        if (count != 0) {
            charLimit = count;

            if (isCollapsed) {
                collapse();
            } else {
                expand();
            }
        } else {
            try {
                throw new Exception("Character length cannot be 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setShowMoreColor(int color) {
        showMoreTextColor = color;
    }

    public void setShowLessTextColor(int color) {
        showLessTextColor = color;
    }

    @Override
    public void setText(CharSequence chars, BufferType type) {
        // Identity, not content, separates the internal builders from outside text, which becomes
        // the new original. Outside text longer than a positive character limit is cut at once
        // while collapsed: 250 characters with a limit of 100 show the first 100 and then the
        // show-more label.
        if (chars != smallText && chars != expandedText) {
            original = chars;
            if (charLimit > 0 && isCollapsed && chars.length() > charLimit) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(chars, 0, charLimit);
                addMoreButton(ssb);
                chars = ssb;
            }
        }
        super.setText(chars, type);
    }
}
