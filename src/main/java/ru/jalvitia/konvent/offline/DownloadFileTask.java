/*
 * Downloads one file into the item's local image file. Successive runs alternate between the
 * primary url and an optional secondary url. The constructor first fills in a missing url, konvent
 * or konvent server url from the database, then builds the fixed url list.
 */
package ru.jalvitia.konvent.offline;

import java.util.Arrays;
import java.util.Objects;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.transport.DataProvider;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestBasicListener;
import ru.jalvitia.konvent.transport.v2.request.GetFileRequest;

public final class DownloadFileTask extends DelayedTask {
    public final DownloadableFile item;
    public final String[] urls;
    public final INetworkRequestBasicListener<DownloadableFile> listener;
    public int num = 0;

    public DownloadFileTask(DownloadableFile item, INetworkRequestBasicListener<DownloadableFile> listener) {
        this.item = item;

        // After the refresh, the item's previous konvent object is put back so the refresh does
        // not replace it.
        if (item.getImageUrl() == null
                || item.getKonvent() == null) {
            Db db = Db.getInstance();
            if (db != null) {
                Konvent oldK = item.getKonvent();
                db.refresh(item);
                if (null != oldK) {
                    item.setKonvent(oldK);
                }
            }
        }

        // The konvent must be non-null by this point; the server url is reloaded when it is
        // missing.
        if (item.getKonvent().getServerUrl(false) == null) {
            if (Db.getInstance() != null) {
                Db.getInstance().refresh(item.getKonvent());
            }
        }

        // An empty secondary url is treated the same as none.
        if (item.getSecondaryUrl() != null
                && item.getSecondaryUrl().length() != 0) {
            urls = new String[] { item.getImageUrl(), item.getSecondaryUrl() };
        } else {
            urls = new String[] { item.getImageUrl() };
        }

        this.listener = listener;
    }

    @Override
    public void setUsePrimaryServer() {
        // Makes the next run use the primary url.
        num = 0;
    }

    @Override
    public void run() {
        DelayedTask.DelayedNetworkListener listener = new DelayedTask.DelayedNetworkListener<>(this.listener);
        DataProvider instance = DataProvider.mInstance;
        // secondary urls are fetched with the fast client
        new GetFileRequest<>(
                num > 0 ? instance.fastClient : instance.client,
                urls[num],
                item.getImageFile(),
                item,
                listener
        ).execute();
        // Rotates the url index. With two urls, num goes 0, 1, 0; for example 1 becomes (1+1)%2 =
        // 0. With one url it stays 0.
        num = (num + 1) % urls.length;
    }

    @Override
    public int getPriority() {
        // Every download has the same priority, so downloads are not ordered among themselves.
        return 10;
    }

    @Override
    public String toString() {
        return super.toString()+item.getImageUrl();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadFileTask)) return false;
        DownloadFileTask that = (DownloadFileTask) o;
        // Equality ignores num, so tasks for the same item and urls are equal at any position in
        // the rotation.
        return item.equals(that.item) &&
                Arrays.equals(urls, that.urls);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(item);
        result = 31 * result + Arrays.hashCode(urls);
        return result;
    }
}
