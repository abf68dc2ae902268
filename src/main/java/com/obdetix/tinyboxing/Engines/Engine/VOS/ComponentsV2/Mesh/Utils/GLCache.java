package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Utils;

/**
 * Per-renderer GL state of the skeleton ("modified vertex") draw path of a ModelRenderer.
 */
public class GLCache {
    // TODO(mesh): the buffers of the skeleton-deformed vertex, filled by that draw path
}
