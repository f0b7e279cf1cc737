/*
 * Builds a row from a new ImageView of its own rather than from the parent, giving it a colored
 * background that shows as a thin frame around the image.
 */
package ru.jalvitia.konvent.viewholder;

import android.view.ViewGroup;

import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.db.model.MediaFile;
import ru.jalvitia.konvent.view.SharedClickListener;
import ru.jalvitia.lib.view.ImageView;

public final class MediaFileViewHolder extends MyItemRecyclerViewAdapter.ViewHolder {

    public final ImageView imageView;
    public MediaFile mediaFile;

    public MediaFileViewHolder(ViewGroup parent, int typeId) {
        super(new ImageView(parent.getContext()), typeId);
        imageView = (ImageView) itemView;
        imageView.setBackgroundColor(0x66FF6D00);
        // Converts 1 dp to pixels, truncating, so a density of 2.0 gives 2 px and 1.5 gives 1 px.
        int px = (int) (1 * imageView.getResources().getDisplayMetrics().density);
        imageView.setPadding(px, px, px, px);

        // Opens the photo in a viewer app.
        imageView.setOnClickListener(new SharedClickListener(this, 9));
    }
}
