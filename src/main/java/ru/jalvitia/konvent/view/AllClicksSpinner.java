/*
 * Spinner that calls its stored listener on every setSelection(int), even when the position does
 * not change, passing a null view and the adapter's item id for that position.
 */
package ru.jalvitia.konvent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class AllClicksSpinner extends Spinner {

    public AdapterView.OnItemSelectedListener mOnItemSelectedListener;

    public AllClicksSpinner(Context context) {
        super(context);
    }

    public AllClicksSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int pos) {
        super.setSelection(pos);
        if(mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(this, null, pos, getAdapter().getItemId(pos));
        }
    }

    /**
     * Keeps the listener only in this field and never passes it to the base class, so the
     * setSelection(int) override is where it gets called.
     */
    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
        mOnItemSelectedListener = l;
    }
}
