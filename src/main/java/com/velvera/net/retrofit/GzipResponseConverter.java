/*
 * Decompresses a response body as a raw deflate stream and parses the resulting JSON text with the
 * adapter given at construction. The Inflater's native memory is released and the body closed in
 * every outcome, and any failure is rethrown as an IOException.
 */
package com.velvera.net.retrofit;

import com.google.gson.TypeAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GzipResponseConverter<T> implements Converter<ResponseBody, T> {
    private final TypeAdapter<T> adapter;

    public GzipResponseConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody response) throws IOException {
        // In nowrap mode the stream must carry no zlib or gzip header or trailer.
        Inflater inflater = new Inflater(true);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new InflaterInputStream(response.byteStream(), inflater)));
            StringBuilder data = new StringBuilder();
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                data.append(inputLine);
            }
            reader.close();
            return adapter.fromJson(data.toString());
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            inflater.end();
            response.close();
        }
    }

}
