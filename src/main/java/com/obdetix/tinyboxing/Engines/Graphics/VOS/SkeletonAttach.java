/*
 * A plain holder pairing two shader attribute handles, both set once by the constructor and read
 * directly through public fields.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

/**
 * Holds two attribute handles: joints and weights.
 */
public class SkeletonAttach
{
    public int jointsAttribute;
    public int weightsAttribute;

    public SkeletonAttach(int jointsAttribute, int weightsAttribute)
    {
        this.jointsAttribute = jointsAttribute;
        this.weightsAttribute = weightsAttribute;
    }
}
