// Stands in for com.commonsware.cwac.richedit.RichEditText (CWAC RichEdit), which no Maven
// repository serves: the note editor uses it only as a plain multi-line text field (getText/setText).
package com.commonsware.cwac.richedit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class RichEditText extends EditText {
    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
