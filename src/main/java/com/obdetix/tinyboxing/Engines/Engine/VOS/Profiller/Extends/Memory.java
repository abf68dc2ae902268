package com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Extends;

import android.content.Context;

import java.util.Locale;

/**
 * Memory use of the app, in bytes, as of the last Update.
 */
public class Memory {

    /**
     * The Java heap in use.
     */
    public long VMHeap;

    public void Update(Context context) {
        Runtime runtime = Runtime.getRuntime();
        VMHeap = runtime.totalMemory() - runtime.freeMemory();
    }

    /**
     * A byte count as text, e.g. "12.5 MB".
     */
    public String formatToText(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }
}
