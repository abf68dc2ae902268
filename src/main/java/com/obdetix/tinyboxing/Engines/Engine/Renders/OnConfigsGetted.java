package com.obdetix.tinyboxing.Engines.Engine.Renders;

/**
 * Callback with one method, which RendererConfigsChecker calls after its GPU and precision checks
 * finish.
 */
public interface OnConfigsGetted {
    void onLoaded();
}
