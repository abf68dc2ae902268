package com.obdetix.tinyboxing.Utils;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * The licence key a project file (.vertex, .mat) may carry. A file without a FileGUID loads
 * freely; a file with one loads only when its key is among the keys this install holds.
 */
public class FileGUID {

    @Expose
    public String key;

    /**
     * This install holds no keys (its account service knows no user), so no key matches and
     * every file that carries a key is refused.
     */
    public boolean compare(Context context) {
        return false;
    }
}
