package ru.jalvitia.konvent.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.jalvitia.konvent.fragments.IPageFragment;
import ru.jalvitia.konvent.model.PageDescription;

/**
 * The page a fragment shows, which pages are shown with the up arrow, and the styled text of the
 * list rows.
 */
public final class UiUtil {

    /**
     * Marks the words found by a full text search.
     */
    public static final int FTS_MARK_COLOR = 0xFFFFEB3B;

    public static PageDescription getPageForFragment(Fragment fragment) {
        if (fragment instanceof IPageFragment) {
            return ((IPageFragment) fragment).getPage();
        }
        return null;
    }

    /**
     * The pages opened from another page (event, room, image, changes of an update, note) show the
     * up arrow; the pages of the drawer show the hamburger.
     */
    public static boolean isHomeAsUp(int page) {
        switch (page) {
            case 4:
            case 5:
            case 6:
            case 9:
            case 15:
                return true;
            default:
                return false;
        }
    }

    /**
     * The builder a text view already shows, emptied, or a new one.
     */
    public static SpannableStringBuilder recycle(CharSequence text) {
        if (text instanceof SpannableStringBuilder) {
            SpannableStringBuilder sb = (SpannableStringBuilder) text;
            sb.clearSpans();
            sb.clear();
            return sb;
        }
        return new SpannableStringBuilder();
    }

    public static void addBold(SpannableStringBuilder sb, CharSequence text) {
        int start = sb.length();
        sb.append(text);
        sb.setSpan(new StyleSpan(Typeface.BOLD), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Appends text in the given size (sp) and colour (0 keeps the text colour). A line that starts
     * in the text has its ascent scaled by ascentScale, a line that ends in it its descent by
     * descentScale: a newline appended so sets the gap below the line it ends.
     */
    public static void appendStyledText(Context context, SpannableStringBuilder sb, CharSequence text, int color,
                                        float textSizeSp, final float ascentScale, final float descentScale) {
        int start = sb.length();
        sb.append(text);
        int end = sb.length();
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, context.getResources().getDisplayMetrics());
        sb.setSpan(new AbsoluteSizeSpan((int) pixels), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (color != 0) {
            sb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (ascentScale != 1f || descentScale != 1f) {
            sb.setSpan(new LineHeightSpan() {
                @Override
                public void chooseHeight(CharSequence t, int lineStart, int lineEnd, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
                    Spanned spanned = (Spanned) t;
                    if (spanned.getSpanStart(this) <= lineStart) {
                        fm.ascent = (int) (fm.ascent * ascentScale);
                        fm.top = fm.ascent;
                    }
                    if (spanned.getSpanEnd(this) >= lineEnd) {
                        fm.descent = (int) (fm.descent * descentScale);
                        fm.bottom = fm.descent;
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Marks in sb each match of the search patterns in text, which starts in sb at offset. The
     * patterns are lower case, so they are matched against the lower-cased text.
     */
    public static void markFtsSpans(SpannableStringBuilder sb, String text, int offset, Pattern[] fts) {
        if (fts == null || text == null) {
            return;
        }
        String lowerCase = text.toLowerCase();
        for (Pattern pattern : fts) {
            Matcher matcher = pattern.matcher(lowerCase);
            while (matcher.find()) {
                sb.setSpan(new BackgroundColorSpan(FTS_MARK_COLOR), offset + matcher.start(), offset + matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Appends text and marks the search matches in it.
     */
    public static void addMarkFtsSpans(String text, SpannableStringBuilder sb, Pattern[] fts) {
        int start = sb.length();
        sb.append(text);
        markFtsSpans(sb, text, start, fts);
    }
}
