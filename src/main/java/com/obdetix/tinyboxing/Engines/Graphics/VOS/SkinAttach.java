package com.obdetix.tinyboxing.Engines.Graphics.VOS;

/**
 * Holds the joints and weights attribute handles of a skinned draw. enableAnimation is false
 * when the renderer cannot be animated, and the draw is then skipped.
 */
public class SkinAttach
{
    public int jointsAttribute;
    public int weightsAttribute;
    public boolean enableAnimation;

    public SkinAttach(int jointsAttribute, int weightsAttribute, boolean enableAnimation)
    {
        this.jointsAttribute = jointsAttribute;
        this.weightsAttribute = weightsAttribute;
        this.enableAnimation = enableAnimation;
    }
}
