// Stand-in for ru.jalvitia.lib.util.Util of the maker's own library (not served): hideKeyboard,
// the only member the app calls.
package ru.jalvitia.lib.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class Util {
    private Util() {
    }

    /** Hides the soft keyboard shown for the window that holds view. */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
