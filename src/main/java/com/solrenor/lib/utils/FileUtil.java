/*
 * Turns a Uri into a file path that can be read. File Uris and Uris with no scheme give their own
 * path. For other Uris the provider's _data path is used when that file can be read; otherwise the
 * content is copied into the cache directory under its display name. A failed copy gives null.
 */
package com.solrenor.lib.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.solrenor.lib.FUIKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /** A file path for the uri; content the app cannot reach by path is copied into the cache. */
    public static String getPathFromUri(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) return uri.getPath();
        ContentResolver resolver = FUIKit.getApplicationContext().getContentResolver();
        String name = uri.getLastPathSegment();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int data = c.getColumnIndex("_data");
                // _data holds a file-system path in many providers, and that path is used only
                // when the file can actually be read.
                if (data >= 0 && c.getString(data) != null && new File(c.getString(data)).canRead()) return c.getString(data);
                int display = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0 && c.getString(display) != null) name = c.getString(display);
            }
        } catch (RuntimeException ignored) {
        }
        // getName() keeps only the last part of the name, e.g. a display name of a/b.jpg becomes
        // b.jpg in the cache; an existing file with that name is overwritten.
        File file = new File(FUIKit.getApplicationContext().getCacheDir(), name == null ? "file" : new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (Exception e) {
            return null;
        }
        return file.getPath();
    }

    public static Uri getUriFromPath(String path) {
        return Uri.fromFile(new File(path));
    }
}
