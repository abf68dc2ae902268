/*
 * Maps each entry code name to its EntryCache, creating and storing an empty one the first time a
 * name is requested, so getEntry never returns null.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass;

import java.util.HashMap;

public class MaterialEntriesCache {
    public HashMap<String, EntryCache> entries = new HashMap<String, EntryCache>();

    public EntryCache getEntry(String codeName) {
        EntryCache entryCache = entries.get(codeName);
        if (entryCache == null) {
            entryCache = new EntryCache();
            entries.put(codeName,entryCache);
        }
        return entryCache;
    }
}
