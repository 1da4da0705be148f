/*
 * Inherits every conversion of DecryptConverterFactory except response bodies, which go through
 * EncryptResponseConverter for the declared return type.
 */
package com.velvera.net.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class EncryptConverterFactory extends DecryptConverterFactory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new EncryptResponseConverter<>(type);
    }

}
