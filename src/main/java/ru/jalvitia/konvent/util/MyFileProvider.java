package ru.jalvitia.konvent.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The app's FileProvider (authority "ru.jalvitia.konvent.fileprovider", paths in
 * res/xml/file_paths): hands files such as photos to other apps as content uris.
 */
public class MyFileProvider extends FileProvider {
    public static Uri getURI(Context context, File file) {
        return getUriForFile(context, "ru.jalvitia.konvent.fileprovider", file);
    }
}
