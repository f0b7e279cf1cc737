/*
 * A plain View subclass whose only addition, setMeasuredDimensionPub, lets outside code set its
 * measured size through the protected setMeasuredDimension.
 */
package ru.jalvitia.konvent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SpacerView extends View {
    public SpacerView(Context context) {
        super(context);
    }

    public SpacerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpacerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setMeasuredDimensionPub(int width, int height) {
        setMeasuredDimension(width, height);
    }
}
