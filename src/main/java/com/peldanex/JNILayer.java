/*
 * Bridges Java to the native "animator" library, which returns shader text by id, transforms byte
 * arrays with a timestamp and a mode flag, and returns a sync string, using the shared
 * GLApplication instance as its Context. Hex helpers turn the transformed bytes into lowercase
 * text and back.
 */
package com.peldanex;

import android.content.Context;

import com.peldanex.application.GLApplication;

import java.io.UnsupportedEncodingException;

public class JNILayer {
    public static final int ENCRYPT = 0;
    public static final int DECRYPT = 1;

    private static native byte[] crypt(byte[] bs, long timestamp, int crypttype);

    private static native byte[] decrypt(int shader, Context context);

    private static native String sync(Context context);

    static {
        // Runs once when the class loads; a load failure is only printed, which leaves the native
        // methods unbound.
        try {
            System.loadLibrary("animator");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Case-insensitive match; a null token throws NullPointerException.
     */
    public static boolean equals(String token, String lenAppend) {
        return token.equalsIgnoreCase(lenAppend);
    }


    public static String getShader(int resId) {
        try {
            byte[] shader = decrypt(resId, GLApplication.getInstance());
            // Decoded as UTF-8; any caught Exception yields an empty string rather than null.
            return new String(shader, "UTF-8");
        } catch (Exception exException) {
            exException.printStackTrace();
        }
        return "";
    }

    public static boolean isRelease() {
        return GLApplication.getInstance().isRelease();
    }

    public static String encrypt(String text) {
        System.out.println("======jni-crypt-test======");
        try {
            // Mode 0 is ENCRYPT, stamped with the current time; an empty native result becomes
            // null in bytes2HexStr.
            byte[] cipherText = crypt(text.getBytes("UTF-8"), System.currentTimeMillis(), 0);
            String s3 = bytes2HexStr(cipherText);
            System.out.println("encrypt:" + s3);
            return s3;
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public static String testDecrypt(String hexText) {
        try {
            byte[] jssids = decrypt(DECRYPT, GLApplication.getInstance());
            String s = new String(jssids, "UTF-8");
            byte[] data = hexStr2Bytes(hexText);
            byte[] cleanText = crypt(data, System.currentTimeMillis(), DECRYPT);

            System.out.println("decrypt:" + new String(cleanText, "UTF-8"));
            return new String(cleanText, "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }
        return "";
    }

    public static byte[] hexStr2Bytes(String text) {
        if (text.length() < 1)
            return null;
        byte[] rst = new byte[text.length() / 2];
        for (int i = 0; i < text.length() / 2; i++) {
            // Reads two hex digits per byte, e.g. "0aff" gives {10, -1} because 255 wraps to -1;
            // an odd last digit is dropped by the integer halving, and a non-hex digit throws
            // NumberFormatException.
            int high = Integer.parseInt(
                    text.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(
                    text.substring(i * 2 + 1, i * 2 + 2), 16);
            rst[i] = (byte) (high * 16 + low);
        }
        return rst;
    }

    public static String syncNow() {
        // Prepends 59 as decimal text to the native result.
        return 59 + sync(GLApplication.getInstance());
    }

    public static String getUtfString(byte[] jssids) {
        // Uses the platform default charset, not an explicit UTF-8.
        return new String(jssids);
    }

    public static String bytes2HexStr(byte[] buffer) {
        if (buffer == null || buffer.length == 0)
            return null;
        StringBuffer tip = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {
            // Pads values below 16 so that each byte gives exactly two digits: 10 becomes "0a" and
            // -1 becomes "ff".
            if ((buffer[i] & 0xff) < 16)
                tip.append("0");
            tip.append(Long.toHexString(buffer[i] & 0xff));
        }
        return tip.toString();
    }

}
