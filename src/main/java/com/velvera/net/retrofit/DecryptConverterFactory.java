package com.velvera.net.retrofit;

import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.velvera.base.net.GsonManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Parameters (query, field, path, header values) go out encrypted; every response body is decrypted and then read
 * with Gson.
 */
public class DecryptConverterFactory extends Converter.Factory {

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Every parameter type goes out through the encrypting converter, whatever its declared
        // type.
        return new EncryptStringConverter<>();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up once, when Retrofit asks for this converter, and reused for
        // every body.
        TypeAdapter<?> adapter = GsonManager.getGson().getAdapter(TypeToken.get(type));
        return (Converter<ResponseBody, Object>) body -> {
            try {
                // The whole body is read as one string and decrypted before Gson parses it.
                return adapter.fromJson(AESUtil.decode(body.string()));
            } finally {
                // The body is closed even when decrypting or parsing throws.
                body.close();
            }
        };
    }
}
