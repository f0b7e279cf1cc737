// Stand-in for ru.jalvitia.lib.view.ImageView of the maker's own library (not served): an image
// view the app creates in code for photo rows.
package ru.jalvitia.lib.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageView extends AppCompatImageView {

    public ImageView(Context context) {
        super(context);
    }
}
