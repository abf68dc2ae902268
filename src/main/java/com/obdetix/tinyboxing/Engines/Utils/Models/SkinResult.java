/*
 * Carries the result of skeleton building: the SkinJoint components collected, the number of
 * joints, and whether the mesh counts as skinned. Its joint list starts empty.
 */
package com.obdetix.tinyboxing.Engines.Utils.Models;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.SkeletonBone.SkinJoint;

import java.util.LinkedList;
import java.util.List;

class SkinResult
{
    public List<SkinJoint> joints;
    public int boneQuantity;
    public boolean isSkinned;

    public SkinResult(int boneQuantity, boolean isSkinned)
    {
        joints = new LinkedList<>();
        this.boneQuantity = boneQuantity;
        this.isSkinned = isSkinned;
    }
}
