package com.obdetix.tinyboxing.Core.Components.EventListeners;

import android.content.Context;

/**
 * Lets the core reach the Context of the renderer that was built last.
 */
public abstract class Core2Renderer {
    public abstract Context getContext();
}
