package com.obdetix.tinyboxing.Engines.Utils;

import java.util.List;

/**
 * Walks a list by index, so the list may change during the walk (for example a synchronized list
 * filled by another thread): the walk stops when an index is no longer there.
 */
public class ListInterator {

    /**
     * Calls onObject for each element and onNull for each null element.
     */
    public void interate(List list, Interator interator) {
        for (int i = 0; i < list.size(); i++) {
            Object obj;
            try {
                obj = list.get(i);
            } catch (IndexOutOfBoundsException e) {
                return;
            }
            if (obj != null) interator.onObject(obj, i);
            else interator.onNull(i);
        }
    }
}
