/*
 * Holds a static execute method whose body is empty.
 */
package com.obdetix.tinyboxing.Engines.Graphics.Pipelines;

public abstract class LightPass {
    public static void execute(){

    }
}
