package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Skeleton;

import android.content.Context;

import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

/**
 * A mesh skeleton hosted by a ModelRenderer, which sets meshRenderer and gameObject before each
 * update. A renderer with a skeleton is drawn through the modified-vertex path. No file or code
 * gives it bones of its own (it saves no field), so it leaves the renderer's vertex as it is and
 * that path draws the vertex undeformed.
 */
public class Skeleton {
    public transient ModelRenderer meshRenderer;
    public transient GameObject gameObject;

    public void update(Engine engine, Context context, boolean update) {
    }
}
