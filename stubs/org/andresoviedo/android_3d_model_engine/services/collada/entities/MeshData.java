/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: own code, only the members DAE.java calls. ColladaLoader reads the file.
 */
package org.andresoviedo.android_3d_model_engine.services.collada.entities;

import org.andresoviedo.android_3d_model_engine.model.Element;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * A mesh with one vertex a distinct corner: positions (3 floats), texture coordinates (2, as the
 * file gives them) and normals (3), each buffer empty when the file has none; with a skin, three
 * joint indices and weights a vertex. Matrices are 16 floats, column-major.
 */
public class MeshData {

    private final String id;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;
    private final FloatBuffer normalsBuffer;
    private final List<Element> elements;
    private final float[] bindShapeMatrix;
    private final int[] jointsArray;
    private final float[] weightsArray;

    public MeshData(String id, float[] vertices, float[] textureCoords, float[] normals, List<Element> elements,
                    float[] bindShapeMatrix, int[] jointsArray, float[] weightsArray) {
        this.id = id;
        this.vertexBuffer = FloatBuffer.wrap(vertices);
        this.textureBuffer = FloatBuffer.wrap(textureCoords);
        this.normalsBuffer = FloatBuffer.wrap(normals);
        this.elements = elements;
        this.bindShapeMatrix = bindShapeMatrix;
        this.jointsArray = jointsArray;
        this.weightsArray = weightsArray;
    }

    public String getId() {
        return id;
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public FloatBuffer getTextureBuffer() {
        return textureBuffer;
    }

    public FloatBuffer getNormalsBuffer() {
        return normalsBuffer;
    }

    public List<Element> getElements() {
        return elements;
    }

    /**
     * Null without a skin.
     */
    public float[] getBindShapeMatrix() {
        return bindShapeMatrix;
    }

    public int[] getJointsArray() {
        return jointsArray;
    }

    public float[] getWeightsArray() {
        return weightsArray;
    }
}
