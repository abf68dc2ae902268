package JAVARuntime;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.LaserHit;

/**
 * Casts rays into the loaded world for scripts.
 */
public class Laser {

    /**
     * The nearest hit of the ray on the triangles of the world's loaded ModelRenderers, with the
     * object and the renderer that were hit, or null when it hits none within its distance.
     */
    public static LaserHit trace(Ray ray) {
        LaserHit nearest = null;
        for (Object wrapper : WorldController.listAllComponents("ModelRenderer")) {
            com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer renderer = ((ModelRenderer) wrapper).modelRenderer;
            if (!renderer.hasModel() || !renderer.gameObject.isHierarchyActive()) continue;
            LaserHit hit = renderer.getVertex().traceRay(renderer.gameObject.transform, ray.ray);
            if (hit != null && (nearest == null || hit.distance < nearest.distance)) {
                hit.gameObject = renderer.gameObject;
                hit.modelRenderer = renderer;
                nearest = hit;
            }
        }
        return nearest;
    }
}
