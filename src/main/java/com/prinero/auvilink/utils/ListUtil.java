package com.prinero.auvilink.utils;

import java.util.Set;

public class ListUtil {

    /** Same elements in both (two nulls are equal). */
    public static boolean isEqual(Set<String> a, Set<String> b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.equals(b);
    }
}
