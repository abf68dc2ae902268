/*
 * Pairs a texture string with an integer index, both public and mutable.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Material;

public class MaterialTextureSchedule {
    public int index;
    public String ntex;

    public MaterialTextureSchedule(String ntex, int index) {
        this.ntex = ntex;
        this.index = index;
    }
}
