/*
 * Remembers what was last sent to one compiled shader, so unchanged values can be skipped.
 * DepthRenderer compares its projection and view arrays with incoming matrices and copies new ones
 * in, and passes materialEntriesCache to Material.setAttributes.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector4;

public class LightCache {
    public int lastSentAmbientColor;
    public float lastSentIntensity;
    public Vector3 lastSentPosition;
    public Vector3 lastSentDirection;
    public Vector4 lastSentTypeAngle;
    public int lastSentColor;
    public float lastSentDiameter;
    /**
     * -99 marks that no light count has been recorded yet; reset restores the same value.
     */
    public int lastSentLightQuantity = -99;

    public MaterialEntriesCache materialEntriesCache;
    public float[] lastSentLightSpaceMatrix = new float[16];
    public float [] lastSentProjectionMatrix = new float[16];
    public float [] lastSentViewMatrix = new float[16];
    public Vector4 lastSentLightShadowConfig = null;
    public boolean sentAnyIntensity;
    public boolean sentAnyDiameter;
    public boolean sentAnyColor;

    public LightCache() {
        materialEntriesCache = new MaterialEntriesCache();
    }

    public void reset() {
        lastSentPosition = null;
        lastSentDirection = null;
        lastSentTypeAngle = null;
        lastSentColor = 0;
        sentAnyColor = false;
        lastSentDiameter = 0;
        sentAnyDiameter = false;
        lastSentAmbientColor = 0;
        lastSentIntensity = 0;
        sentAnyIntensity = false;
        lastSentLightQuantity = -99;

        // New arrays and a new entries cache are allocated rather than cleared in place, so
        // references taken earlier keep their old contents.
        lastSentLightSpaceMatrix = new float[16];
        lastSentProjectionMatrix = new float[16];
        lastSentViewMatrix = new float[16];
        lastSentLightShadowConfig = null;
        materialEntriesCache = new MaterialEntriesCache();
    }
}
