package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject;

public class ObjectUtils {

    /**
     * True for an object that exists and is not destroyed.
     */
    public static boolean notGarbage(GameObject gameObject) {
        return gameObject != null && !gameObject.garbage;
    }
}
