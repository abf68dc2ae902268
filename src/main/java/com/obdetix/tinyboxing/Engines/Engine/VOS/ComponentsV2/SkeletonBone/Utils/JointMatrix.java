package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.SkeletonBone.Utils;

/**
 * The skinning matrix of one joint for one frame, with the joint's id and index.
 */
public class JointMatrix {
    public float[] matrix;
    public String boneID;
    public int jointIndex;
}
