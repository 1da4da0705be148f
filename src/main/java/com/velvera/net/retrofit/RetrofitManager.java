/*
 * Lazily builds and caches four Retrofit instances that share OkGo's OkHttpClient and the RxJava
 * call adapter and differ only in how bodies are converted: plain Gson, inflated JSON, encrypted
 * responses and the decrypt factory. Each instance captures HOST when first built, so setHost
 * should run before the first getter call. Later HOST changes reach only instances not yet built,
 * except that the first accepted non-update host also drops the cached encrypt instance.
 */
package com.velvera.net.retrofit;

import com.lzy.okgo.OkGo;
import com.velvera.base.net.GsonManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    private static Retrofit retrofit, gzipRetrofit, encryptRetrofit, decryptRetrofit;
    public static String HOST = "";
    /**
     * Set once the first host is accepted without needUpdate; blocks later non-update calls.
     */
    private static boolean isInitHost;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(OkGo.getInstance().getOkHttpClient())
                    .baseUrl(HOST)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(GsonManager.getGson()))
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getGzipRetrofit() {
        if (gzipRetrofit == null) {
            gzipRetrofit = new Retrofit.Builder()
                    .client(OkGo.getInstance().getOkHttpClient())
                    .baseUrl(HOST)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(new GzipConverterFactory())
                    .build();
        }
        return gzipRetrofit;
    }

    public static Retrofit getEncryptRetrofit() {
        if (encryptRetrofit == null) {
            encryptRetrofit = new Retrofit.Builder()
                    .client(OkGo.getInstance().getOkHttpClient())
                    .baseUrl(HOST)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(new EncryptConverterFactory())
                    .build();
        }
        return encryptRetrofit;
    }

    public static Retrofit getDecryptRetrofit() {
        if (decryptRetrofit == null) {
            decryptRetrofit = new Retrofit.Builder()
                    .client(OkGo.getInstance().getOkHttpClient())
                    .baseUrl(HOST)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(new DecryptConverterFactory())
                    .build();
        }
        return decryptRetrofit;
    }

    public static void setHost(String host, boolean needUpdate) {
        if (host.isEmpty()) {
            return;
        }
        if (host.startsWith("http://") || host.startsWith("https://")) {
            // An update replaces HOST at once but leaves every cached instance, and isInitHost, as
            // it is.
            if (needUpdate) {
                HOST = host;
                return;
            }
            if (isInitHost) {
                return;
            }
            isInitHost = true;
            HOST = host;
            // Forces the next getEncryptRetrofit call to rebuild with the new host; the other
            // three caches are kept.
            encryptRetrofit = null;
            return;
        }
    }

    public static boolean isChecked() {
        return isInitHost;
    }

}
