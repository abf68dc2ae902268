/*
 * Carries one object's render data as a mutable record, with three constructors for three cases: a
 * mesh drawn into a frame buffer, a mesh with no frame buffer, and a light with its frustum and
 * camera matrices. Fields a constructor does not set stay null or zero. No constructor sets
 * material, lights or sqrtDistanceFromCamera, so callers assign them after construction.
 */
package com.obdetix.tinyboxing.Engines.Engine.Pipelines.Render;

import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Light.Light;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;

import java.util.ArrayList;

public class ObjectRPL {
    public GameObject o;
    public ArrayList<ObjectRPL> lights;
    public Material material;
    public float sqrtDistanceFromCamera;
    public Light light;
    public Engine engine;
    public ModelRenderer meshRenderer;
    public FrameBuffer frameBuffer;
    public float[] frustumMatrix, cameraMatrix, modelMatrix;

    /**
     * Mesh form with a frame buffer. light, material, lights and both view matrices stay null.
     */
    public ObjectRPL(GameObject o, ModelRenderer meshRenderer, FrameBuffer frameBuffer, float[] modelMatrix, Engine engine){
        this.o = o;
        this.meshRenderer = meshRenderer;
        this.frameBuffer = frameBuffer;
        this.modelMatrix = modelMatrix;
        this.engine = engine;
    }

    /**
     * Form for a mesh with no frame buffer. frameBuffer, light, frustumMatrix and cameraMatrix
     * stay null.
     */
    public ObjectRPL(GameObject o, ModelRenderer meshRenderer, float[] modelMatrix, Engine engine){
        this.o = o;
        this.meshRenderer = meshRenderer;
        this.modelMatrix = modelMatrix;
        this.engine = engine;
    }

    /**
     * Light form: it stores the frustum and camera matrices next to the model matrix, while
     * meshRenderer and frameBuffer stay null.
     */
    public ObjectRPL(GameObject o, Light light, float[] frustumMatrix, float[] cameraMatrix, float[] modelMatrix, Engine engine){
        this.o = o;
        this.light = light;
        this.frustumMatrix = frustumMatrix;
        this.cameraMatrix = cameraMatrix;
        this.modelMatrix = modelMatrix;
        this.engine = engine;
    }
}
