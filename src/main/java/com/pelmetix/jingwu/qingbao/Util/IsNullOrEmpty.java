/*
 * Null is tested first so length() is never called on null; a string of only spaces counts as
 * non-empty.
 */
package com.pelmetix.jingwu.qingbao.Util;

/** Null-or-empty test for strings. */
public class IsNullOrEmpty {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
