package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import android.content.Context;

import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV3.ShaderV3;

/**
 * Finds the engine's shaders by name ("Engine/FullScreenQuad/FullScreenQuad",
 * "Standard/Specular", ...). Returns null for a name it does not know.
 */
public class ShaderManager {

    public Context context;

    public ShaderManager(Context context) {
        this.context = context;
    }

    public ShaderV2 getShaderV2(String name) {
        // TODO(render): load the shader's GLSL from the engine assets
        return null;
    }

    public ShaderV3 getShaderV3(String name) {
        // TODO(render): load the shader's passes and entries from the engine assets
        return null;
    }
}
