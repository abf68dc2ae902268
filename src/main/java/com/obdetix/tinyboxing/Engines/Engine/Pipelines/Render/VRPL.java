/*
 * Holds one draw item: a shader program handle, a model matrix, a vertex and a ShaderV2. All four
 * are fixed at construction and read only through getters, since there are no setters. The getters
 * return the stored references, so the matrix array is shared with whoever built the item.
 */
package com.obdetix.tinyboxing.Engines.Engine.Pipelines.Render;

import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;

public class VRPL {
    private float[] modelMatrix;

    private Vertex vertex;

    private ShaderV2 shader;
    private int shaderProgram;

    public VRPL(int shaderProgram, float[] modelMatrix, Vertex vertex, ShaderV2 shader) {
        this.shaderProgram = shaderProgram;
        this.modelMatrix = modelMatrix;
        this.vertex = vertex;
        this.shader = shader;
    }

    public Vertex getVertex() {
        return vertex;
    }

    public ShaderV2 getShader() {
        return shader;
    }

    public float[] getModelMatrix() {
        return modelMatrix;
    }

    public int getShaderProgram() {
        return shaderProgram;
    }
}
