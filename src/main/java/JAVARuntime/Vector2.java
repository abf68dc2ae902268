package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

/**
 * Script-facing wrapper around an engine Vector2.
 */
public class Vector2 {
    @IgnoreAutoComplete
    public com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector2 vector2;

    public Vector2(float x, float y) {
        this.vector2 = new com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector2(x, y);
    }
}
