package com.obdetix.tinyboxing.Engines.Utils;

/**
 * Callback of ListInterator.interate for each index of the list.
 */
public interface Interator {
    void onObject(Object obj, int i);

    void onNull(int i);
}
