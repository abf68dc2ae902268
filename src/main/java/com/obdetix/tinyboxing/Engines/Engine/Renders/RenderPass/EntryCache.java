/*
 * Holds the last float, color and Vector2 recorded for one material entry; transient keeps them
 * out of serialization.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector2;

public class EntryCache {
    public transient float lastSentFloat;
    public transient int lastSentColor;
    public transient Vector2 lastSentVector2 = null;
    public transient boolean sentAnyFloat;
}
