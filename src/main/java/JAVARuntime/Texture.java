package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

/**
 * Script-facing texture. It wraps the engine texture.
 */
public class Texture {

  @IgnoreAutoComplete
  public com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture texture;

  @IgnoreAutoComplete
  public Texture(com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture texture) {
    this.texture = texture;
  }
}
