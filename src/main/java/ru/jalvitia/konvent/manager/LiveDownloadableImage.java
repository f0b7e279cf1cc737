/*
 * LiveData for one UrlImageItem that calls OnNoObserversLeft with itself once no observers remain.
 * The check runs after every removeObserver call, so removing an observer that was never
 * registered, while none are left, also fires the callback.
 */
package ru.jalvitia.konvent.manager;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import ru.jalvitia.konvent.model.UrlImageItem;

public final class LiveDownloadableImage extends MutableLiveData<UrlImageItem> {
    public final UrlImageItem image;

    public final OnNoObserversLeft onNoObserversLeft;

    public LiveDownloadableImage(UrlImageItem image, OnNoObserversLeft onNoObserversLeft) {
        this.image = image;
        this.onNoObserversLeft = onNoObserversLeft;
    }

    @Override
    public void removeObserver(@NonNull Observer<? super UrlImageItem> observer) {
        super.removeObserver(observer);
        if(!hasObservers()) {
            onNoObserversLeft.onNoObserversLeft(this);
        }
    }

    public interface OnNoObserversLeft {
        void onNoObserversLeft(LiveDownloadableImage liveImage);
    }
}
