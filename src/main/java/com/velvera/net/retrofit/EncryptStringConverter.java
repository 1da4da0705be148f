/*
 * Encodes each value's String.valueOf text with AESUtil, so a null value becomes encoded "null".
 */
package com.velvera.net.retrofit;

import java.io.IOException;

import retrofit2.Converter;

public class EncryptStringConverter<T> implements Converter<T, String> {

    @Override
    public String convert(T value) throws IOException {
        return AESUtil.encode(String.valueOf(value));
    }
}
