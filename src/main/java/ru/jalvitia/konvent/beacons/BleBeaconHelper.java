/*
 * Static helpers for the companion beacons app and for beacon text. They check whether a konvent
 * has beacons, build an intent that launches the installed app or opens its store page, and turn
 * underscore-marked runs of text into spans.
 */
package ru.jalvitia.konvent.beacons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.jalvitia.konvent.db.model.Konvent;

public final class BleBeaconHelper
{
    /**
     * A null konvent gives false. Only external id 13 counts.
     */
    public static boolean isKonventHasBeacons(Konvent konvent)
    {
        if (konvent == null)
            return false;
        return konvent.getExternalId() == 13;
    }

    /**
     * Returns null when the package is not installed or has no exported activity. Otherwise it
     * launches the first exported activity in the listed order. NEW_TASK is added because the
     * context may not be an activity.
     */
    @Nullable
    public static Intent getStartBleBeaconsIntent(Context context)
    {
        PackageManager pm=context.getPackageManager();

        String app = "in.aerem.comconbeacons";

        try {
            // GET_ACTIVITIES is needed for pkgInfo.activities to be filled.
            PackageInfo pkgInfo = pm.getPackageInfo(app, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] actInfo = pkgInfo.activities;

            for (ActivityInfo a : actInfo) {
                if (a.exported) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(app, a.name));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public static Intent getOpenMarketIntent(Context context)
    {
        String url = "https://play.google.com/store/apps/details?id=" + "in.aerem.comconbeacons";

        Uri uri = Uri.parse(url);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Lets a browser that handles the link reuse the window tied to this app's package name.
        goToMarket.putExtra("com.android.browser.application_id", context.getPackageName());
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return goToMarket;
    }

    /**
     * Strips the underscores from each _..._ run and spans the inner text. For example, "Go to
     * _Hall A_ now" gives "Go to Hall A now". The first find appends "Go to Hall A" (12 chars), so
     * the span covers 12−6=6 to 12. An unpaired underscore stays as text.
     */
    public static Spanned prepareSpannedText(CharSequence inText, Object span)
    {
        Pattern pat=Pattern.compile("(_[^_]*_)");
        Matcher mat=pat.matcher(inText);

        StringBuffer sb = new StringBuffer(inText.length());
        SpannableStringBuilder spbuilder = new SpannableStringBuilder();

        while(mat.find()) {
            final String s = mat.group();
            final String encodedText = s.substring(1, s.length() - 1);

            // appendReplacement appends to sb, so sb is emptied first. Without that, earlier text
            // would be added to the builder again.
            sb.setLength(0);
            // quoteReplacement makes $ and \ in the inner text literal, not group references.
            mat.appendReplacement(sb, Matcher.quoteReplacement(encodedText));

            spbuilder.append(sb.toString());
            // The span covers the last encodedText.length() characters, which is the replacement
            // just appended. A span object marks one range only, so a later run gets a wrapped
            // copy of a CharacterStyle.
            Object runSpan = span instanceof CharacterStyle && spbuilder.getSpanStart(span) >= 0
                    ? CharacterStyle.wrap((CharacterStyle) span) : span;
            spbuilder.setSpan(runSpan, spbuilder.length() - encodedText.length(), spbuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Emptied again so appendTail adds only the text after the last run.
        sb.setLength(0);

        mat.appendTail(sb);

        spbuilder.append(sb.toString());
        return spbuilder;
    }
}
