package com.obdetix.tinyboxing.Core.Components;

/**
 * The editor's state as the engine sees it. worldViewConfig is null in the player, where no
 * world view is being edited.
 */
public class EditorController {

    public WorldViewConfig worldViewConfig;

    public static class WorldViewConfig {
        public boolean renderingWorldEditMode;
    }
}
