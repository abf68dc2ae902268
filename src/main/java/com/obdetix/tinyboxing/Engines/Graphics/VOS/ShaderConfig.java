package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * What this GPU knows of one shader (an entry of Configs): the shader version it was checked
 * with, whether it was checked, and whether it compiled.
 */
public class ShaderConfig implements Serializable {

    @Expose
    public String name;
    @Expose
    public int version;
    @Expose
    public boolean tested;
    @Expose
    public boolean supported;

    public ShaderConfig(String name, int version, boolean tested, boolean supported) {
        this.name = name;
        this.version = version;
        this.tested = tested;
        this.supported = supported;
    }
}
