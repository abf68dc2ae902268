package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject;

import com.google.gson.annotations.Expose;

/**
 * The editor's state of an object: whether it shows in world edit mode.
 */
public class Editor {

    @Expose
    public boolean visible = true;

    public Editor() {
    }

    public Editor(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
