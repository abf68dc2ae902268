package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

/**
 * Script-facing mesh.
 */
public class Vertex {
    @IgnoreAutoComplete
    public transient com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex vertex;

    @IgnoreAutoComplete
    public Vertex(com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex vertex) {
        this.vertex = vertex;
    }
}
