/*
 * True for null or zero-length text; whitespace-only text counts as non-empty.
 */
package com.welsatec.metrobeijing.f;

public class EmptyUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
