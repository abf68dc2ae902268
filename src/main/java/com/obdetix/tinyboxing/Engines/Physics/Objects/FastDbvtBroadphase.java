package com.obdetix.tinyboxing.Engines.Physics.Objects;

import com.bulletphysics.collision.broadphase.DbvtBroadphase;

/**
 * The engine's broadphase. It behaves as JBullet's DbvtBroadphase.
 */
public class FastDbvtBroadphase extends DbvtBroadphase {

    public FastDbvtBroadphase() {
        super();
    }
}
