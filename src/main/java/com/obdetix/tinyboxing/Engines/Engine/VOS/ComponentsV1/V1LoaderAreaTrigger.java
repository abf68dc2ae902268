package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Staticbody;

import java.io.Serializable;

/**
 * A V1 area trigger. There is no V2 area trigger, so it becomes a default Staticbody, a body that
 * does not move and still reports its collisions.
 */
@Deprecated
public class V1LoaderAreaTrigger implements Serializable {

    public Staticbody upgrade() {
        return new Staticbody();
    }
}
