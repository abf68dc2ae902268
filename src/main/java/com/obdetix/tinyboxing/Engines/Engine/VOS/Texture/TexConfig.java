package com.obdetix.tinyboxing.Engines.Engine.VOS.Texture;

import com.google.gson.annotations.Expose;

/**
 * How a texture is sampled, saved beside it as "<texture file>.config". A missing file gives
 * these defaults.
 */
public class TexConfig {

    public enum Filter {
        Nearest, BiLinear, TriLinear
    }

    public enum Wrap {
        Clamp, Repeat, MirrorRepeat
    }

    @Expose
    public Filter filter = Filter.BiLinear;
    @Expose
    public Wrap wrap = Wrap.Repeat;
    @Expose
    public boolean genMipmaps = true;

    public TexConfig() {
    }
}
