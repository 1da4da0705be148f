package com.velvera.live.networks;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.velvera.base.net.GsonManager;

import java.util.List;

public class JsonUtil {

    public static String objectToString(Object object) {
        return GsonManager.getGson().toJson(object);
    }

    /** Null or empty text gives null. */
    public static <T> List<T> stringToList(String json, Class<T> cls) {
        // Null or empty input never reaches Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // getParameterized keeps the element class, so items come back as cls rather than Gson's
        // generic maps.
        return GsonManager.getGson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
