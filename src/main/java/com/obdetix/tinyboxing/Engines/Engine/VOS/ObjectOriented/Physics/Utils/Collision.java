package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Utils;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.PhysicsController;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

/**
 * One contact as seen by the receiving controller: the other object, its controller, the contact
 * normal from the receiver's side and the world position of the contact.
 */
public class Collision {

    public GameObject gameObject;
    public PhysicsController physicsController;
    public Vector3 normal;
    public Vector3 position;

    public Collision(GameObject gameObject, PhysicsController physicsController, Vector3 normal, Vector3 position) {
        this.gameObject = gameObject;
        this.physicsController = physicsController;
        this.normal = normal;
        this.position = position;
    }

    JAVARuntime.Collision run;

    public JAVARuntime.Collision toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.Collision(this);
        }
        return run;
    }
}
