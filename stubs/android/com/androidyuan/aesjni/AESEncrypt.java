// Stand-in for the native androidyuan aesjni AESEncrypt: AES through javax.crypto, the key taken
// from the app's string resource "aes_key" (SHA-256 of its text), output as Base64 of IV + cipher.
package com.androidyuan.aesjni;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypt {

    public static String encode(Context context, String src) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] cipher = cipher(context, Cipher.ENCRYPT_MODE, iv).doFinal(src.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + cipher.length);
            System.arraycopy(cipher, 0, out, 16, cipher.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(Context context, String src) {
        try {
            byte[] in = Base64.decode(src, Base64.NO_WRAP);
            byte[] plain = cipher(context, Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(Context context, int mode, byte[] iv) throws Exception {
        int id = context.getResources().getIdentifier("aes_key", "string", context.getPackageName());
        byte[] key = MessageDigest.getInstance("SHA-256").digest(context.getString(id).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
