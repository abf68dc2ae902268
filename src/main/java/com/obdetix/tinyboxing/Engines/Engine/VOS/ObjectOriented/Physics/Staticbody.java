package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics;

/**
 * A body that collides but does not move.
 */
public class Staticbody extends PhysicsController {

    public Staticbody() {
    }
}
