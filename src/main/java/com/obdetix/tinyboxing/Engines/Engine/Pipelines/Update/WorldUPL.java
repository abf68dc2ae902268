/*
 * Pairs a scene with the camera used for it, as a mutable record whose fields the constructor sets
 * directly.
 */
package com.obdetix.tinyboxing.Engines.Engine.Pipelines.Update;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Scene;

public class WorldUPL {
    public Scene world;
    public Camera camera;

    public WorldUPL(Scene world, Camera camera) {
        this.world = world;
        this.camera = camera;
    }
}
