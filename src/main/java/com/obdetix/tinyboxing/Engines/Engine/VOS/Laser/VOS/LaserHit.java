package com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

/**
 * Result of a ray test: the hit point, the ray direction, the surface normal, what was hit (may
 * be null) and the distance from the ray origin.
 */
public class LaserHit {
    public Vector3 point;
    public Vector3 direction;
    public Vector3 normal;
    public GameObject gameObject;
    public ModelRenderer modelRenderer;
    public float distance;
    public float rayDistance;

    public LaserHit(Vector3 point, Vector3 direction, Vector3 normal, GameObject gameObject, ModelRenderer modelRenderer, float distance, float rayDistance) {
        this.point = point;
        this.direction = direction;
        this.normal = normal;
        this.gameObject = gameObject;
        this.modelRenderer = modelRenderer;
        this.distance = distance;
        this.rayDistance = rayDistance;
    }
}
