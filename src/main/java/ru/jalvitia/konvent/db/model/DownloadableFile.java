/*
 * Database record of an image fetched from a URL and cached under a file name derived from that
 * URL, optionally tied to a konvent. Changing the URL moves the previous path into oldFilePath, so
 * an image already on disk stays usable until the new one exists; copyLocalValues carries the row
 * id and such a fallback path from a stored record into a freshly built one. anyFileExists and
 * getDrawable check the current path first and then the old one.
 */
package ru.jalvitia.konvent.db.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import ru.jalvitia.konvent.model.UrlImageItem;

@DatabaseTable(tableName = "files")
public class DownloadableFile implements UrlImageItem {
    public static final String KEY_URL = "url";

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(canBeNull = false, columnName = KEY_URL)
    private String url;

    @DatabaseField
    private String secondaryUrl;

    @DatabaseField
    private String filePath;

    /**
     * Path of the previously cached image, kept only as a fallback for reading; equals and
     * hashCode ignore it.
     */
    @DatabaseField
    private String oldFilePath;

    @DatabaseField(columnName = "konvent_id", index = true, foreign = true, canBeNull = true)
    private Konvent konvent;

    /**
     * The cache path is computed at once from the URL; id stays 0 until the row is stored or
     * copyLocalValues sets it.
     */
    public DownloadableFile(Konvent konvent, File cacheDir, String url) {
        this.konvent = konvent;
        this.url = url;
        this.filePath = buildMapFilePath(cacheDir, url);
    }


    public DownloadableFile() {
    }

    public int getId() {
        return id;
    }

    @Override
    public String getImageUrl() {
        return url;
    }

    public Konvent getKonvent() {
        return konvent;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id, url, secondaryUrl, filePath});
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadableFile)) return false;

        DownloadableFile mapFile = (DownloadableFile) o;

        // url is dereferenced directly since its column is non-null, while secondaryUrl and
        // filePath count as equal when both are null.
        return id == mapFile.id && url.equals(mapFile.url)
                && (secondaryUrl == mapFile.secondaryUrl
                || (secondaryUrl != null && secondaryUrl.equals(mapFile.secondaryUrl)))
                && (filePath == mapFile.filePath
                || (filePath != null && filePath.equals(mapFile.filePath)));
    }

    public void setUrl(String url, File cacheDir) {
        this.url = url;
        // The old path is saved before recomputing, so the previous download can still be shown.
        this.oldFilePath = this.filePath;
        this.filePath = buildMapFilePath(cacheDir, url);
    }

    public void setSecondaryUrl(String secondaryUrl) {
        this.secondaryUrl = secondaryUrl;
    }

    // file name is the MD5 hash of the url
    private static String buildMapFilePath(File cacheDir, String url) {
        String hash = null;
        if (url != null) {
            StringBuilder builder = new StringBuilder("");
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] messageDigest = md.digest(url.getBytes());
                // The digest is read as a positive number and printed as 32 uppercase hex digits,
                // so leading zero bytes still appear as zeros.
                BigInteger number = new BigInteger(1, messageDigest);
                hash = String.format("%032X", number);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            builder.append(hash).append(".jpg");
            return new File(cacheDir, builder.toString()).getPath();
        }
        // A null url gives a null path, leaving the record without a current file.
        return hash;
    }


    public void copyLocalValues(DownloadableFile mapFile) {
        // Taking the stored id makes a later update hit the existing row instead of inserting a
        // new one.
        this.id = mapFile.id;
        // A fallback is adopted only when this record's own file is missing: the other record's
        // current file if it exists, otherwise its old file if that exists.
        if (filePath == null || !getImageFile().exists()) {
            if (mapFile.filePath != null && mapFile.getImageFile().exists()) {
                this.oldFilePath = mapFile.filePath;
            } else if (mapFile.oldFilePath != null && mapFile.getOldImageFile().exists()) {
                this.oldFilePath = mapFile.oldFilePath;
            }
        }
    }

    public boolean anyFileExists() {
        return ((filePath != null && getImageFile().exists()) || (oldFilePath != null && getOldImageFile().exists()));
    }

    public Drawable getDrawable(Context c) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding keeps the file's pixel size; the density set below then makes BitmapDrawable
        // scale its intrinsic size from 240 dpi to the screen density.
        options.inScaled = false;
        if (filePath != null && getImageFile().exists()) {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } else if (oldFilePath != null && getOldImageFile().exists()) {
            bitmap = BitmapFactory.decodeFile(oldFilePath, options);
        }
        if (bitmap != null) {
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH); // dpi = 240
            Drawable result = new BitmapDrawable(c.getResources(), bitmap);
            // Bounds are set to the intrinsic size so callers that draw without setting bounds get
            // the full image.
            result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
            return result;
        } else {
            return null;
        }
    }

    public File getImageFile() {
        if (filePath == null) {
            return null;
        } else {
            return new File(filePath);
        }
    }

    public File getOldImageFile() {
        if (oldFilePath == null) {
            return null;
        } else {
            return new File(oldFilePath);
        }
    }

    public void setKonvent(Konvent konvent) {
        this.konvent = konvent;
    }

    public void setId(int id) {
        this.id = id;
    }
}
