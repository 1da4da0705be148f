/*
 * Small helpers for files and uploads: a file size that falls back to zero, a bitmap read from a
 * content Uri, and an upload that forwards the reply or the error to an UploadListener.
 */
package com.solrenor.lib.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.HttpEntity;
import com.solrenor.lib.http.api.been.UpLoadBean;

import java.io.File;
import java.io.InputStream;

import rx.Observer;

public class HttpLaunch {
    public static long getFileSize(File file) {
        // Null, a directory or a missing file all give 0.
        return file != null && file.isFile() ? file.length() : 0;
    }

    public static Bitmap getBitmapFromUri(Uri uri) {
        // try-with-resources closes the stream; any exception while opening or decoding yields
        // null, as does data BitmapFactory cannot decode.
        try (InputStream in = FUIKit.getApplicationContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** Uploads the file to the HTTP API; callbacks come on the main thread. */
    public static void uploadFile(Uri uri, UploadListener<UpLoadBean> listener) {
        HttpEntity.INSTANCE.uploadFile(uri, listener).subscribe(new Observer<UpLoadBean>() {
            @Override
            public void onNext(UpLoadBean bean) {
                listener.onResult(bean);
            }

            @Override
            public void onError(Throwable e) {
                // A null exception message becomes the text "null".
                listener.onError(String.valueOf(e.getMessage()));
            }

            @Override
            public void onCompleted() {
            }
        });
    }
}
