/*
 * Result holder for a shader lookup: shader, program handle, and a skip-pass flag.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass;

import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;

public class ShaderSearchOutput {
    public ShaderV2 shader = null;
    public int mProgram = 0;
    public boolean skipPass = false;
}
