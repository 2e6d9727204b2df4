package com.seldarel.nabel.utils;

/**
 * Null-safe text for views and URLs.
 */
public class StringUtils {

    /**
     * The text as a String, or "" for null; takes plain strings and an EditText's Editable.
     */
    public static String null2Length0(CharSequence s) {
        // A String snapshot: later edits to an Editable don't change it.
        return s == null ? "" : s.toString();
    }
}
