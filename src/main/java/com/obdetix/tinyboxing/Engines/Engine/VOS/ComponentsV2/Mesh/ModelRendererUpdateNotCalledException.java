/*
 * An unchecked exception type adding no fields, constructors or methods.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh;

public class ModelRendererUpdateNotCalledException extends RuntimeException {
}
