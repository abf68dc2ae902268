package com.obdetix.tinyboxing.Core.Components.EventListeners;

import android.content.Context;

import com.obdetix.tinyboxing.Core.Core;

public class EventListeners {

    public Core2Renderer core2Renderer;

    /**
     * Tells the user that a file was refused by its licence check.
     */
    public void openInvalidFileLicense(Context context, String file) {
        Core.console.LogError("Invalid file license, the file was not loaded: " + file);
    }
}
