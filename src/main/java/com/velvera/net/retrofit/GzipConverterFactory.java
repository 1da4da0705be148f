/*
 * Builds response converters that inflate compressed bodies and then read JSON, looking up the
 * shared Gson adapter for each declared return type once, when Retrofit asks for the converter.
 */
package com.velvera.net.retrofit;

import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.velvera.base.net.GsonManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class GzipConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = GsonManager.getGson().getAdapter(TypeToken.get(type));
        return new GzipResponseConverter<>(adapter);
    }

}
