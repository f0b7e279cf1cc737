/*
 * Stored record of a media file taken for an event, linking its path to that event and its
 * konvent. createImageFile picks a free file name in the public DCIM folder under the app's
 * package name. fixRotation reads the EXIF orientation, rotates the pixels and rewrites the image
 * as JPEG, updating filePath. getUri exposes the file to other apps through the app's
 * FileProvider.
 */
package ru.jalvitia.konvent.db.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.j256.ormlite.field.DatabaseField;

import java.time.LocalDateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.jalvitia.konvent.db.LocalDateTimePersister;
import ru.jalvitia.konvent.util.Util;

public class MediaFile {
    /* db columns */

    public static final String KEY_TYPE = "type";
    public static final String KEY_EVENT = "event";

    /**
     * A source-only annotation over plain int constants, so the type column holds a number from 0
     * to 3 rather than an enum name.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({
            ElementType.FIELD,
            ElementType.METHOD,
            ElementType.PARAMETER,
            ElementType.LOCAL_VARIABLE
    })
    public @interface MediaType {
        int OTHER = 0;
        int IMAGE = 1;
        int VIDEO = 2;
        int AUDIO = 3;
    }

    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    @DatabaseField(persisterClass = LocalDateTimePersister.class)
    private LocalDateTime time;
    @DatabaseField(foreign = true, columnName = KEY_EVENT, index = true, canBeNull = false)
    private Event event;
    @DatabaseField(foreign = true, columnName = "konvent_id", index = true, canBeNull = false)
    private Konvent konvent;
    @DatabaseField
    private String filePath;
    @DatabaseField(columnName = KEY_TYPE)
    private @MediaType int type;

    public MediaFile() {
        // for ORMLite
    }

    /**
     * Returns the first name that Util.canUse accepts: IMG_<stamp>.jpg first, then
     * IMG_<stamp>_0.jpg, _1 and so on. The stamp has minute resolution, so two photos taken in the
     * same minute need the numbered names. The folder is created when it does not exist.
     */
    public static File createImageFile(Context context) throws IOException {

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmm");
        File appFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                context.getPackageName());

        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }

        String timeStamp = sdf.format(new Date());
        String fileName = "IMG_" + timeStamp + ".jpg";
        File imageFile = new File(appFolder, fileName);

        if (Util.canUse(imageFile)) {
            return imageFile;
        }

        String fileDir = imageFile.getParent();
        String fileExt;
        String fileBase;

        // The first dot splits base from extension; the generated name has only one, before jpg.
        int dotPos = fileName.indexOf('.');

        if (dotPos >= 0) {
            fileBase = fileName.substring(0, dotPos);
            fileExt = fileName.substring(dotPos);
        } else {
            fileBase = fileName;
            fileExt = "";
        }

        // add a numeric suffix until a usable file name is found
        int fileNo = 0;
        // There is no upper bound. The loop ends only when Util.canUse accepts a name.
        while (true) {
            fileName = fileBase + '_' + fileNo + fileExt;
            imageFile = new File(fileDir, fileName);
            if (Util.canUse(imageFile)) {
                return imageFile;
            }
            ++fileNo;
        }
    }

    /**
     * Decodes the whole file into memory, applies the rotation with filtering and recycles the
     * source bitmap, so only the returned bitmap stays usable.
     */
    private Bitmap rotateImage(float angle) {
        Bitmap image = BitmapFactory.decodeFile(filePath);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap result = Bitmap.createBitmap(image, 0, 0,
                image.getWidth(), image.getHeight(), matrix, true);
        image.recycle();
        return result;
    }

    /**
     * Only a positive EXIF angle triggers a rewrite, so normal (0) and unknown (-1) orientations
     * leave the file as it is.
     */
    public void fixRotation(Context context) {
        int angle = getExifAngle(context);

        if (angle > 0) {
            Bitmap rotated = rotateImage(angle);

            // The old file is captured before saveAsJpeg changes filePath. When the path changes,
            // as when photo.png becomes photo.jpg, the old file is deleted; when it stays the
            // same, or saving fails, nothing is deleted.
            File file = getFile();

            try {
                saveAsJpeg(rotated);
            } catch (IOException e) {
                Log.e("Konvent", "rotateImage: ", e);
            }

            if (!file.equals(getFile())) {
                file.delete();
            }
        }
    }

    // returns -1 in case of error
    public int getExifAngle(Context context) {
        // Only the four plain rotation tags map to degrees; flipped, transposed or undefined
        // orientations and any read failure give -1.
        try {
            ExifInterface exif = getExifInterface(context);
            if (exif == null) {
                return -1;
            }

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return 0;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return -1;
            }
        } catch (Exception e) {
            Log.e("Konvent", "getExifAngle: ", e);
            return -1;
        }
    }

    /**
     * Returns null instead of throwing when the file cannot be read, which getExifAngle turns into
     * -1.
     */
    public ExifInterface getExifInterface(Context context) {
        try {
            return new ExifInterface(filePath);
        } catch (IOException e) {
            Log.e("Konvent", "getExifInterface: ", e);
            return null;
        }
    }

    /**
     * getUriForFile throws IllegalArgumentException unless the file's directory is among the paths
     * configured for the provider with this authority.
     */
    public Uri getUri(Context context) {
        File image = getFile();

        String providerId = "ru.jalvitia.konvent.fileprovider";

        // get the content Uri for the file from FileProvider
        return FileProvider.getUriForFile(context, providerId, image);
    }

    /**
     * Writes JPEG at quality 90 beside the current file. The last oldExt.length() characters are
     * replaced with jpg, so a.png becomes a.jpg when the extension is reported as png, and a name
     * without an extension gets .jpg appended. filePath changes only after the write succeeds, and
     * the old file is left for the caller.
     */
    public void saveAsJpeg(Bitmap rotated) throws IOException {
        String oldPath = filePath;
        String oldExt = Util.getFileExt(getFile());

        String newPath;

        if (oldExt.length() > 0) {
            newPath = oldPath.substring(0, oldPath.length() - oldExt.length()) + "jpg";
        } else {
            newPath = oldPath + ".jpg";
        }

        try (FileOutputStream outStr = new FileOutputStream(newPath)) {
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, outStr);
        }

        filePath = newPath;
    }

    /**
     * Same renaming as saveAsJpeg, with the webp extension and quality 100.
     */
    public void saveAsWebp(Bitmap rotated) throws IOException {
        String oldPath = filePath;
        String oldExt = Util.getFileExt(getFile());

        String newPath;

        if (oldExt.length() > 0) {
            newPath = oldPath.substring(0, oldPath.length() - oldExt.length()) + "webp";
        } else {
            newPath = oldPath + ".webp";
        }

        try (FileOutputStream outStr = new FileOutputStream(newPath)) {
            rotated.compress(Bitmap.CompressFormat.WEBP, 100, outStr);
        }

        filePath = newPath;
    }

    /**
     * The konvent comes from the event, so both foreign keys agree; time is not set here.
     */
    public MediaFile(Event event, File mediaFile, @MediaType int type) {
        this.event = event;
        this.konvent = event.getKonvent();
        this.filePath = mediaFile.getAbsolutePath();
        this.type = type;
    }

    public Event getEvent() {
        return event;
    }

    public File getFile() {
        return new File(filePath);
    }

    public String getFilePath() {
        return filePath;
    }

    public int getId() {
        return id;
    }

    public Konvent getKonvent() {
        return konvent;
    }

    public LocalDateTime getTime() {
        return time;
    }

    public @MediaType int getType() {
        return type;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKonvent(Konvent konvent) {
        this.konvent = konvent;
    }

    public void setTime(LocalDateTime time) {
        this.time = time;
    }

    public void setType(@MediaType int type) {
        this.type = type;
    }
}
