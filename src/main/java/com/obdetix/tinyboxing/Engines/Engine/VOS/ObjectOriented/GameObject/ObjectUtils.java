package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject;

public class ObjectUtils {

    /**
     * True for an object that exists; nothing destroys an object while the world runs.
     */
    public static boolean notGarbage(GameObject gameObject) {
        return gameObject != null;
    }
}
