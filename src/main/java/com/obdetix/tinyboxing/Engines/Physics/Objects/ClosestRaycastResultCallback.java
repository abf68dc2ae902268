/*
 * Collects the closest hit of a ray cast through a Bullet collision world, storing the hit object,
 * fraction, world and local normals and world hit point in reused fields that callers read after
 * the cast.
 */
package com.obdetix.tinyboxing.Engines.Physics.Objects;

import com.bulletphysics.collision.broadphase.BroadphaseProxy;
import com.bulletphysics.collision.dispatch.CollisionWorld;
import com.bulletphysics.linearmath.Transform;
import com.bulletphysics.linearmath.VectorUtil;

import javax.vecmath.Vector3f;

/**
 * 射线计算结果回调，计算最近射点。
 *
 */
public class ClosestRaycastResultCallback extends CollisionWorld.RayResultCallback{
    public final Vector3f rayFromWorld = new Vector3f();
    public final Vector3f rayToWorld = new Vector3f();
    public final Vector3f hitNormalWorld = new Vector3f();
    public final Vector3f hitNormalLocal = new Vector3f();
    public final Vector3f hitPointWorld = new Vector3f();

    public ClosestRaycastResultCallback(Vector3f rayFromWorld, Vector3f rayToWorld) {
        this.rayFromWorld.set(rayFromWorld);
        this.rayToWorld.set(rayToWorld);
    }

    @Override
    public boolean needsCollision(BroadphaseProxy proxy0) {
        // The broadphase proxy passes only if each side's group shares a bit with the other side's
        // mask, looking at the low 16 bits; group 64 against a mask of 0xFFFF passes, against a
        // mask of 128 it fails.
        boolean collides = (proxy0.collisionFilterGroup & collisionFilterMask & 0xFFFF) != 0;
        collides = collides && (collisionFilterGroup & proxy0.collisionFilterMask & 0xFFFF) != 0;
        return collides;
    }

    @Override
    public float addSingleResult(CollisionWorld.LocalRayResult rayResult, boolean normalInWorldSpace) {
        // Each reported hit must be at or before the closest one so far; a farther one throws an
        // AssertionError.
        if (!(rayResult.hitFraction <= closestHitFraction)) {
            throw new AssertionError();
        }

        closestHitFraction = rayResult.hitFraction;
        collisionObject = rayResult.collisionObject;
        if (normalInWorldSpace) {
            hitNormalWorld.set(rayResult.hitNormalLocal);
            hitNormalWorld.normalize();
            hitNormalLocal.set(rayResult.hitNormalLocal);
            hitNormalLocal.normalize();
        } else {
            hitNormalWorld.set(rayResult.hitNormalLocal);
            // A local normal is turned into world space by the rotation basis of the hit object's
            // world transform only, since a direction takes no translation.
            collisionObject.getWorldTransform(new Transform()).basis.transform(hitNormalWorld);
            hitNormalWorld.normalize();
            hitNormalLocal.set(rayResult.hitNormalLocal);
            hitNormalLocal.normalize();
        }
        // The hit point is from + fraction * (to - from); from (0,0,0) to (10,0,0) at fraction 0.3
        // gives (3,0,0).
        VectorUtil.setInterpolate3(hitPointWorld, rayFromWorld, rayToWorld, rayResult.hitFraction);

        return rayResult.hitFraction;
    }
}
