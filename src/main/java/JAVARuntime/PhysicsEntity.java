package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

/**
 * Script-facing base of the physics controllers.
 */
public class PhysicsEntity {
    @IgnoreAutoComplete
    public com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.PhysicsController physicsController;

    @IgnoreAutoComplete
    public PhysicsEntity(com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.PhysicsController physicsController) {
        this.physicsController = physicsController;
    }
}
