/*
 * Holds the vertex attribute locations QuadImage enables, where -1 means the program lacks that
 * attribute.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

public class QuadImageAttributes {

    public int position;
    public int uv;


    public QuadImageAttributes(int position, int uv) {
        this.position = position;
        this.uv = uv;
    }
}
