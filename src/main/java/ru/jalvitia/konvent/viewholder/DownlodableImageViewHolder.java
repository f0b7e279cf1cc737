package ru.jalvitia.konvent.viewholder;

import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.manager.LiveDownloadableImage;
import ru.jalvitia.konvent.manager.LiveImages;
import ru.jalvitia.konvent.model.UrlImageItem;

/**
 * Shows a DownloadableFile in an ImageView. The file's live image in LiveImages is observed, so
 * the view is filled again when a download of the file finishes; a missing file is downloaded.
 */
public final class DownlodableImageViewHolder implements Observer<UrlImageItem> {
    public final ImageView imageView;
    public final OnImageLoadedCallback callback;
    public DownloadableFile file;
    public LiveDownloadableImage liveImage;

    public DownlodableImageViewHolder(ImageView imageView) {
        this(imageView, null);
    }

    public DownlodableImageViewHolder(ImageView imageView, OnImageLoadedCallback callback) {
        this.imageView = imageView;
        this.callback = callback;
    }

    public final void setImage(DownloadableFile file, LifecycleOwner lifecycleOwner) {
        if (liveImage != null) {
            liveImage.removeObserver(this);
            liveImage = null;
        }
        this.file = file;
        if (file == null) {
            imageView.setImageDrawable(null);
            return;
        }

        final LiveImages liveImages = LiveImages.getInstance();
        final String url = file.getImageUrl();
        if (url != null) {
            LiveDownloadableImage image = liveImages.map.get(url);
            if (image == null) {
                // The entry is dropped again when its last observer leaves.
                image = new LiveDownloadableImage(file, liveImage -> liveImages.map.remove(url));
                liveImages.map.put(url, image);
            }
            liveImage = image;
            image.observe(lifecycleOwner, this);
        }

        showImage();
        liveImages.downloadIfNotExists(file, false);
    }

    /**
     * Shows the file's current or old copy; nothing when neither is on the device yet.
     */
    public final void showImage() {
        if (file != null) {
            imageView.setImageDrawable(file.getDrawable(imageView.getContext()));
        }
    }

    @Override
    public final void onChanged(UrlImageItem image) {
        showImage();
        if (callback != null && image != null) {
            callback.onImageLoaded(image);
        }
    }

    public interface OnImageLoadedCallback {
        void onImageLoaded(UrlImageItem imageItem);
    }
}
