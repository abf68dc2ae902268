/*
 * Callback that applies a blend mode given an Android Context.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2;

import android.content.Context;

public interface ChangeBlend {
    void SetBlendMode(Context context);
}
