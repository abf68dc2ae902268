/*
 * Holds three static, synchronized lists of Vertex objects and a cached thread count, shared
 * program-wide.
 */
package com.obdetix.tinyboxing.Engines.Engine.Controllers;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.Mathf;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class VertexLoaderQueue {

    public static List<Vertex> toGenerateBuffersList;
    public static List<Vertex> toGenerateNIOBList;
    public static List<Vertex> toClearList;

    public static int threads = -1;

    public static final int LOAD_DELAY = 5;

    static {

        toGenerateBuffersList = Collections.synchronizedList(new LinkedList<>());
        toGenerateNIOBList = Collections.synchronizedList(new LinkedList<>());
        toClearList = Collections.synchronizedList(new LinkedList<>());
    }

    /**
     * threads is worked out on the first call or whenever it is zero or below; integer halving
     * means 8 processors give 4 and 1 processor gives 0 before the clamp.
     */
    public static int numberOfThreads() {

        if (threads <= 0) {
            threads = Mathf.clamp(1, Runtime.getRuntime().availableProcessors() / 2, 99);
        }
        return 1;
    }

}
