package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Utils;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Triangle;

import java.util.ArrayList;
import java.util.List;

/**
 * Triangle lists a Vertex has built, kept until they are dropped.
 */
public class MeshCache {
    public List<Triangle> TRIANGLE_LIST;
    public ArrayList<Triangle> TRIANGLE_ARRAYLIST;
}
