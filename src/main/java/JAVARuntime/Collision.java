package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

/**
 * Script-facing contact, as seen by the rigidbody that was asked.
 */
public class Collision {
    @IgnoreAutoComplete
    public com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Utils.Collision collision;

    @IgnoreAutoComplete
    public Collision(com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Utils.Collision collision) {
        this.collision = collision;
    }

    public Vector3 getNormal() {
        return collision.normal.toJAVARuntime();
    }

    public Vector3 getPosition() {
        return collision.position.toJAVARuntime();
    }
}
