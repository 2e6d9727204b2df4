package com.seldarel.nabel.jpush;

/**
 * Small checks used by the push receiver.
 */
public class ExampleUtil {

    /**
     * True for null, "" or text of only blanks.
     */
    public static boolean isEmpty(String s) {
        // trim() removes only characters up to U+0020, so a full-width space still counts as text.
        return s == null || s.trim().length() == 0;
    }
}
