/*
 * Static helpers: an app storage path falling back from external to internal files, two MD5 hex
 * digests differing only in letter case, an RGB hex formatter and a wrapped route label.
 */
package com.solrenor.lib.utils;

import android.graphics.Color;

import com.solrenor.lib.FUIKit;

import java.io.File;
import java.security.MessageDigest;

public class Global {
    /**
     * 获取缓存的文件夹
     */
    public static String getCacheFileDir() {
        // The external files dir can be null when storage is unavailable, hence the internal
        // fallback and the empty-string result.
        File file = FUIKit.getApplicationContext().getExternalFilesDir(null);
        if (file == null) {
            file = FUIKit.getApplicationContext().getFilesDir();
        }
        if (file == null) {
            return "";
        }

        return file.getPath();
    }

    public static String stringMd5(String text) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so digests of non-ASCII text depend on
            // it.
            byte[] data = text.getBytes();
            byte[] md = digest.digest(data);
            md5 = printHexBinary(md);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    private static final char[] HEX_CHARS
            = "0123456789ABCDEF".toCharArray();

    public static String printHexBinary(byte[] data) {
        final StringBuilder r = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // Shifting then masking takes the high nibble, so byte 0xA5 yields 'A' then '5'.
            r.append(HEX_CHARS[(data[i] >> 4) & 0xF]);
            r.append(HEX_CHARS[data[i] & 0xF]);
        }
        return r.toString();
    }

    public static String md5(String text) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte[] bytes = digest.digest();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255, and values up to 0xF get a
                // leading zero so each byte stays two lowercase digits, e.g. 0x0B becomes "0b".
                int byte2Int = bytes[i] & 0xFF;
                if (byte2Int <= 0xF) {
                    md5 += "0";
                }
                md5 += Integer.toHexString(byte2Int);
            }
        } catch (Exception e) {
        }

        return md5;
    }

    //把colorInt转成16进制的字符串
    public static String toHexEncoding(int color) {
        String R, G, B;
        StringBuffer sb = new StringBuffer();
        R = Integer.toHexString(Color.red(color));
        G = Integer.toHexString(Color.green(color));
        B = Integer.toHexString(Color.blue(color));
        //判断获取到的R,G,B值的长度 如果长度等于1 给R,G,B值的前边添0
        R = R.length() == 1 ? "0" + R : R;
        G = G.length() == 1 ? "0" + G : G;
        B = B.length() == 1 ? "0" + B : B;
        // Alpha is dropped: 0x80FF0A00 becomes "#ff0a00", with lowercase digits from
        // Integer.toHexString.
        sb.append("#");
        sb.append(R);
        sb.append(G);
        sb.append(B);

        return sb.toString();
    }

    public static String getRouter(int i) {
        String[] strings = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        // The index wraps modulo 10, so 12 picks the third label in the array.
        int i1 = i % 10;
        return "线路" + strings[i1];
    }
}
