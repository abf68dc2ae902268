package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Utils;

/**
 * Per-renderer GL state of the skeleton ("modified vertex") draw path of a ModelRenderer. That
 * path draws the renderer's own vertex buffers (see Skeleton), so there is no state of its own
 * to hold.
 */
public class GLCache {
}
