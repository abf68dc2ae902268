/*
 * Carries one game object into an update step, with its parent's matrix, the scene, the camera and
 * two flags for editor mode and object counting.
 */
package com.obdetix.tinyboxing.Engines.Engine.Pipelines.Update;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Scene;

public class ObjectUPL {
    public GameObject o;
    public float[] parentMatrix;
    public boolean isEditor;
    public Scene world;
    public Camera camera;
    public boolean ignoreObjCount;
    public float[] cameraMatrix;
    public float[] frustumMatrix;

    /**
     * cameraMatrix and frustumMatrix are not set here and stay null until a caller assigns them.
     * The arguments take ignoreObjCount before isEditor.
     */
    public ObjectUPL(GameObject o, float[] parentMatrix, boolean ignoreObjCount, boolean isEditor, Scene world, Camera camera) {
        this.o = o;
        this.parentMatrix = parentMatrix;
        this.ignoreObjCount = ignoreObjCount;
        this.isEditor = isEditor;
        this.world = world;
        this.camera = camera;
    }
}
