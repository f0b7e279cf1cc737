// Stand-in for ru.jalvitia.lib.view.RelativeLayoutFromResource2 of the maker's own library (not
// served): a RelativeLayout whose content is inflated from a layout resource.
package ru.jalvitia.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class RelativeLayoutFromResource2 extends RelativeLayout {

    public RelativeLayoutFromResource2(Context context) {
        super(context);
    }

    public RelativeLayoutFromResource2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the layout into this view.
     */
    public void setContent(int layout) {
        LayoutInflater.from(getContext()).inflate(layout, this, true);
    }
}
