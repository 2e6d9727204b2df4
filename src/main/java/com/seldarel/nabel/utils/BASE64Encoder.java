package com.seldarel.nabel.utils;

import android.util.Base64;

/**
 * Standard Base64 text of a byte array, on one line, e.g. for passing a URL as a parameter.
 */
public class BASE64Encoder {

    public String encode(byte[] bytes) {
        // NO_WRAP drops the line breaks. The alphabet keeps + and /, with = padding.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
