package com.obdetix.tinyboxing.Engines.Engine.VOS.World.Instantiates;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

/**
 * An object queued to join the world at the start of the next frame: under parent, or at the
 * root of the world when parent is null.
 */
public class InstantiateDic {
    public GameObject gameObject;
    public GameObject parent;

    public InstantiateDic(GameObject gameObject, GameObject parent) {
        this.gameObject = gameObject;
        this.parent = parent;
    }
}
