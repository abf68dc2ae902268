/*
 * Package-private record of one transparent draw: material, geometry, transform matrix, shader, a
 * distance and a polygon fill mode. Geometry comes either as a model renderer or as a vertex
 * buffer, and the constructor used decides which.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass;

import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;

class TransparentObject {
    public Material material;
    public Vertex vertex;
    public ModelRenderer modifiedModelRenderer;
    public float[] matrix;
    public ShaderV2 shaderV2;
    public float distance;
    public GraphicsEngine.PolygonFillMode polygonFillMode;
    /**
     * Model-renderer form: vertex stays null, so a reader must check which of the two geometry
     * fields is set.
     */
    public TransparentObject(Material material, ModelRenderer modifiedModelRenderer, float[] matrix, ShaderV2 shaderV2, float distance, GraphicsEngine.PolygonFillMode polygonFillMode) {
        this.material = material;
        this.modifiedModelRenderer = modifiedModelRenderer;
        this.shaderV2 = shaderV2;
        this.matrix = matrix;
        this.distance = distance;
        this.polygonFillMode = polygonFillMode;
    }
    /**
     * Vertex-buffer form: modifiedModelRenderer stays null, and the matrix array is stored by
     * reference, not copied.
     */
    public TransparentObject(Material material, Vertex vertex, float[] matrix, ShaderV2 shaderV2, float distance, GraphicsEngine.PolygonFillMode polygonFillMode) {
        this.material = material;
        this.vertex = vertex;
        this.shaderV2 = shaderV2;
        this.matrix = matrix;
        this.distance = distance;
        this.polygonFillMode = polygonFillMode;
    }
}
