// Stand-in for ru.jalvitia.lib.view.LinearLayoutFromResource of the maker's own library (not
// served): a vertical LinearLayout whose content is inflated from a layout resource.
package ru.jalvitia.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class LinearLayoutFromResource extends LinearLayout {

    public LinearLayoutFromResource(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Inflates the layout into this view.
     */
    public void setContent(int layout) {
        LayoutInflater.from(getContext()).inflate(layout, this, true);
    }
}
