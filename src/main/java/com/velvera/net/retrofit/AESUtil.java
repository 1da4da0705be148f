/*
 * Wraps the native AESEncrypt encode and decode calls with the application context, and reads the
 * hash code of the app's first signing certificate.
 */
package com.velvera.net.retrofit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.androidyuan.aesjni.AESEncrypt;
import com.velvera.base.util.App;

public class AESUtil {

    /**
     * Both methods lock the class, so encode and decode calls never overlap.
     */
    public static synchronized String encode(String src) {
        return AESEncrypt.encode(App.getApplicationContext(), src);
    }

    public static synchronized String decode(String src) {
        return AESEncrypt.decode(App.getApplicationContext(), src);
    }

    public static int getSignature(Context context) {
        int code = -1;
        String pkgStr = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgStr,
                    PackageManager.GET_SIGNATURES);
            Signature signatures[] = packageInfo.signatures;
            // Any failure, including an empty signature array, leaves the result at -1.
            code = signatures[0].hashCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

}
