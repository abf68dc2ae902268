/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: declarations only, to be filled by issue [dae].
 */
package org.andresoviedo.android_3d_model_engine.services.collada;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.SkeletonData;

import java.util.List;
import java.util.Map;

public class ModelLoaderResult {

    public List<Object3DData> object3DDataList;

    /**
     * Skeletons by mesh id.
     */
    public Map<String, SkeletonData> skeletons;
}
