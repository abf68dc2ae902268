package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

/**
 * Script-facing wrapper around an engine Vector3.
 */
public class Vector3 {
    @IgnoreAutoComplete
    public com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3 vector3;

    /**
     * Shares the engine vector, so edits through this wrapper change it.
     */
    @IgnoreAutoComplete
    public Vector3(com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3 vector3) {
        this.vector3 = vector3;
    }

    public Vector3(float x, float y, float z) {
        this.vector3 = new com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3(x, y, z);
    }
}
