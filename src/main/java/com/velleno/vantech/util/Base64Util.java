/*
 * Decodes Base64 bytes using Android's Base64 with its DEFAULT flags.
 */
package com.velleno.vantech.util;

import android.util.Base64;

public class Base64Util {

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
