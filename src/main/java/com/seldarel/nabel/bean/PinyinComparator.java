package com.seldarel.nabel.bean;

import java.util.Comparator;

/**
 * Orders beans by their sort letter, A to Z, with "#" (any non-letter) after all letters. Beans
 * under the same letter compare equal, so a stable sort keeps their order.
 */
public class PinyinComparator implements Comparator<BasePinynBean> {

    @Override
    public int compare(BasePinynBean o1, BasePinynBean o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        boolean other1 = !isLetter(l1);
        boolean other2 = !isLetter(l2);
        if (other1 || other2) {
            // false sorts before true, so the letter side comes first. Two non-letters compare
            // equal.
            return Boolean.compare(other1, other2);
        }
        return l1.compareTo(l2);
    }

    private static boolean isLetter(String s) {
        // Only a single capital A to Z counts. Lowercase, longer text and null all sort as "#".
        return s != null && s.matches("[A-Z]");
    }
}
