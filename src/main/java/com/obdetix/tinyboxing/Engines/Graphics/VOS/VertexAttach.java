/*
 * Holds three integers named for position, texture-coordinate and normal attributes; the
 * constructor only copies them into public fields.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

public class VertexAttach
{
    public int positionAttribute;
    public int texCoordAttribute;
    public int normalsAttribute;

    public VertexAttach(int positionAttribute, int texCoordAttribute, int normalsAttribute)
    {
        this.positionAttribute = positionAttribute;
        this.texCoordAttribute = texCoordAttribute;
        this.normalsAttribute = normalsAttribute;
    }
}
