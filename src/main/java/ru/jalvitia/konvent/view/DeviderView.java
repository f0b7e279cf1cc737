/*
 * Full-width text view for a list divider that shows one label taken from a Devider, styled with
 * fixed colors and with sizes from resources.
 */
package ru.jalvitia.konvent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.model.DateUtil;
import ru.jalvitia.konvent.model.Devider;

public class DeviderView extends AppCompatTextView {

    public DeviderView(Context context) {
        this(context, null);
    }

    public DeviderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setLayoutParams(lp);
    }

    public void setDevider(Devider devider) {
        // The whole style is set again on each call. Example: with defPadding of 16 px the padding
        // is 16 left and right, 8 on top and 4 at the bottom.
        setBackgroundColor(0xFF303030);
        setTextColor(0xfffefefe);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSize));
        int val = getResources().getDimensionPixelSize(R.dimen.defPadding);
        setPadding(val, val/2, val, val/4);

        CharSequence str;
        // The first non-null field wins, in the order time, room, category, text. A time shows the
        // formatted time followed by the date string, and with no field set the label is empty.
        if(devider.time != null) {
            str = DateUtil.timeFormatter.format(devider.time) + ", " + Event.getDateStr(devider.time);
        } else if(devider.room != null) {
            str = devider.room.getSpannedName();
        } else if(devider.category != null) {
            str = devider.category.getName();
        } else if(devider.text != null) {
            str = devider.text;
        } else {
            str = "";
        }

        setText(str);
    }
}
