/*
 * Pairs a display title with a handle string for a shader texture slot.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV1;

public class ShaderTexEntry
{
    public String tittle;
    public String handle;
    public ShaderTexEntry(String tittle, String handle) {
        this.tittle = tittle;
        this.handle = handle;
    }
}
