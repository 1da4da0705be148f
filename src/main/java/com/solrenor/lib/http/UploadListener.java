/*
 * Callback for an upload: a typed result, an error text, or progress as current out of total.
 */
package com.solrenor.lib.http;

public interface UploadListener<T> {
    void onResult(T data);

    void onError(String error);

    void onProgress(long current, long total);
}
