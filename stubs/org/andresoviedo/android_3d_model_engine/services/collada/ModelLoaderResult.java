/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: own code, only the members DAE.java calls. ColladaLoader reads the file.
 */
package org.andresoviedo.android_3d_model_engine.services.collada;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.SkeletonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelLoaderResult {

    public List<Object3DData> object3DDataList = new ArrayList<>();

    /**
     * Skeletons by mesh id; a mesh without a skin has none.
     */
    public Map<String, SkeletonData> skeletons = new HashMap<>();
}
