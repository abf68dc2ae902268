/*
 * Holds the last light count, fog, ambient colour and projection and view matrices recorded as
 * sent, with a flag for whether any light count was sent and a MaterialEntriesCache. All fields
 * are public and the class has no logic.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Material;

import com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass.MaterialEntriesCache;
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Settings.LigthSettings;

public class MatGECache {
    public boolean sentAnyLightQuantity;
    public int lastSentLightQuantity;
    public LigthSettings.FogType lastSentFogType;
    public float lastSentFogStart;
    public float lastSentFogEnd;
    public int lastSentFogColor;
    public int lastSentAmbientColor;
    /**
     * Each matrix array holds 16 floats and is allocated once per cache.
     */
    public float[] lastSentProjectionMatrix = new float[16];
    public float[] lastSentViewMatrix = new float[16];
    public MaterialEntriesCache materialEntriesCache = new MaterialEntriesCache();
}
