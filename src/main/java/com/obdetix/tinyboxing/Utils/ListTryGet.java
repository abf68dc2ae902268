package com.obdetix.tinyboxing.Utils;

import java.util.List;

public class ListTryGet {

    /**
     * The element at index, or null when the index is missing or the read fails (for example when
     * another thread shrank the list).
     */
    public static <T> T tryGet(int index, List<T> list) {
        try {
            return list.get(index);
        } catch (Exception e) {
            return null;
        }
    }
}
