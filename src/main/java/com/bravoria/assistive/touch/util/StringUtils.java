/*
 * Treats null and "" as empty; whitespace-only strings are not empty.
 */
package com.bravoria.assistive.touch.util;

public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.equals("");
    }
}
