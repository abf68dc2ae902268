/*
 * Describes one draw in the render pass: a material, a shader, a matrix and a polygon fill mode,
 * plus geometry given either as a single Vertex or as a ModelRenderer.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass;

import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;

class DIFObject {
    public Material material;
    public Vertex vertex;
    public ModelRenderer modifiedModelRenderer;
    public float[] matrix;
    public ShaderV2 shaderV2;
    public GraphicsEngine.PolygonFillMode polygonFillMode;

    /**
     * Vertex form: modifiedModelRenderer stays null.
     */
    public DIFObject(Material material, Vertex vertex, float[] matrix, ShaderV2 shaderV2, GraphicsEngine.PolygonFillMode polygonFillMode) {
        this.material = material;
        this.vertex = vertex;
        this.matrix = matrix;
        this.shaderV2 = shaderV2;
        this.polygonFillMode = polygonFillMode;
    }

    /**
     * Model form: vertex stays null, so each constructor sets exactly one of the two geometry
     * fields.
     */
    public DIFObject(Material material, ModelRenderer modifiedModelRenderer, float[] matrix, ShaderV2 shaderV2, GraphicsEngine.PolygonFillMode polygonFillMode) {
        this.material = material;
        this.modifiedModelRenderer = modifiedModelRenderer;
        this.matrix = matrix;
        this.shaderV2 = shaderV2;
        this.polygonFillMode = polygonFillMode;
    }
}
