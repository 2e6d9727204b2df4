package com.seldarel.nabel.utils;

import java.nio.charset.Charset;

/**
 * Hanzi to pinyin initials for the A-Z indexes of city and customer lists.
 * The first level of GB2312 (codes B0A1 to D7F9) is ordered by pinyin, so the first character of
 * each letter's block tells which letter a character's code falls in. Second-level characters are
 * ordered by radical; those common in place names and surnames are listed by letter, together with
 * a few first-level characters whose name reading starts with another letter (重庆, 单, 仇 ...).
 */
public class CharacterParser {

    private static final Charset GB2312 = Charset.forName("GB2312");
    /** First character of each letter's block in GB2312 level one; I, U and V have none. */
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    /**
     * Must stay in step with LETTERS: the character at index i starts the block of
     * LETTERS.charAt(i), and the codes must rise left to right for the backward search in
     * initialOf.
     */
    private static final String BLOCK_STARTS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final int LEVEL_ONE_END = 0xD7F9;
    /**
     * The first character of each entry is its letter. These lists are checked before the block
     * lookup, so they override it.
     */
    private static final String[] NAME_CHARS = {
            "B亳", "C岑谌褚晁重", "D儋邸", "G郜莞", "H邗珲", "J嵇莒", "K邝阚",
            "L漯泸溧阆醴澧崂郦栾逯蔺", "M汨岷闵缪宓", "N讷", "O区", "P濮邳鄱郫", "Q衢邛綦覃亓仇", "R芮",
            "S睢沭泗歙嵊鄯濉佘单", "T洮郯", "W婺邬", "X荥荀冼解", "Y兖郓偃鄞沅邕黟闫晏鄢於", "Z涿芷臧昝查圳"};

    private static CharacterParser instance;
    /**
     * Filled once in the constructor from BLOCK_STARTS.
     */
    private final int[] blockCodes = new int[BLOCK_STARTS.length()];

    /**
     * Synchronized so two threads never build separate instances.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    private CharacterParser() {
        for (int i = 0; i < blockCodes.length; i++) {
            blockCodes[i] = gbCode(BLOCK_STARTS.charAt(i));
        }
    }

    /**
     * The spelling of a text as pinyin initials, lower case: "北京" gives "bj", "Abc" gives
     * "abc". Characters that are neither letters nor known hanzi are kept as they are.
     */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        if (chs == null) {
            return "";
        }
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            char letter = initialOf(c);
            // 0 means no initial, so digits, punctuation and characters outside GB2312 level one
            // are appended unchanged.
            sb.append(letter != 0 ? Character.toLowerCase(letter) : c);
        }
        return sb.toString();
    }

    /** Upper-case initial of one character, or 0 when it has none. */
    private char initialOf(char c) {
        // ASCII letters are upper-cased here and lower-cased by getSelling. Other ASCII characters
        // have no initial.
        if (c < 0x80) {
            return Character.isLetter(c) ? Character.toUpperCase(c) : 0;
        }
        for (String names : NAME_CHARS) {
            // The search starts at index 1, so the letter heading the entry never matches. An
            // indexOf result of -1 fails the > 0 test.
            if (names.indexOf(c, 1) > 0) {
                return names.charAt(0);
            }
        }
        int code = gbCode(c);
        // This also rejects characters missing from GB2312, whose code is 0, so the loop below
        // always stops by index 0.
        if (code < blockCodes[0] || code > LEVEL_ONE_END) {
            return 0;
        }
        // Walks down from Z to the last block start not above the code. For example, a code
        // between 击 and 喀 gives J.
        int i = blockCodes.length - 1;
        while (code < blockCodes[i]) {
            i--;
        }
        return LETTERS.charAt(i);
    }

    /** Two-byte GB2312 code of a character, or 0 when GB2312 has no such character. */
    private static int gbCode(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) {
            return 0;
        }
        return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
    }
}
