/*
 * Pairs an OBJ file path with the Mesh loaded from it, as cached by ObjController.
 */
package com.obdetix.tinyboxing.Engines.Engine.Controllers;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Mesh;

public class ObjEntry {
     public String file;
     public Mesh mesh;

    public ObjEntry(String file, Mesh mesh) {
        this.file = file;
        this.mesh = mesh;
    }
}
