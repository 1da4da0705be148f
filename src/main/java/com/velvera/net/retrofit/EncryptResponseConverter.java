/*
 * Converts a Retrofit response body that may arrive either as plain JSON or as AES-encoded text.
 * Text that is not a JSON object or array is decoded first, then returned as is for String targets
 * or parsed with the shared Gson instance. Every failure surfaces as an IOException, and the body
 * is always closed.
 */
package com.velvera.net.retrofit;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.velvera.base.net.GsonManager;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class EncryptResponseConverter<T> implements Converter<ResponseBody, T> {
    private final Type type;

    public EncryptResponseConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody response) throws IOException {
        try {
            String string = response.string();
            if (!validate(string)) {
                string = AESUtil.decode(string);
            }
            if (type == String.class) {
                return (T) string;
            }
            TypeAdapter<T> adapter = (TypeAdapter<T>) GsonManager.getGson().getAdapter(TypeToken.get(type));
            JsonReader jsonReader = GsonManager.getGson().newJsonReader(new StringReader(string));
            T result = adapter.read(jsonReader);
            // Rejects trailing content after the first value, so "{}{}" fails instead of yielding
            // the first object.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            response.close();
        }
    }

    public static boolean validate(String jsonStr) {
        try {
            JsonElement jsonElement = new JsonParser().parse(jsonStr);
            if (jsonElement == null) {
                return false;
            }
            // A bare string, number, boolean or null, or text that fails to parse, counts as not
            // JSON and is sent to decoding.
            return jsonElement.isJsonObject() || jsonElement.isJsonArray();
        } catch (Exception e) {
        }
        return false;
    }

}
