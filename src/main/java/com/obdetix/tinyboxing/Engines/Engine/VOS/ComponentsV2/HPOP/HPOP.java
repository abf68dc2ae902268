package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP.Utils.HPO;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * High performance object pool: many objects (HPOs) drawn with the vertex and material of one
 * ModelRenderer, culled per object by view angle and distance. Distances are compared squared.
 */
public class HPOP extends Component {

    public static final String SERIALIZED_NAME = "HPOP";

    @Expose
    private ModelRenderer meshRenderer;
    @Expose
    private List<HPO> hpos = Collections.synchronizedList(new ArrayList<HPO>());

    @Expose
    public boolean castShadow = true;
    @Expose
    public boolean enableMaxRenderDistance = false;
    @Expose
    public float maxRenderDistance = 100;
    @Expose
    private boolean fovCulling = true;
    @Expose
    private boolean calculateDistance = true;
    /**
     * Objects nearer than this skip the view-angle test.
     */
    @Expose
    private float minimalDistance = 5;
    /**
     * Lowest dot product of the view direction and the direction to an object that is still drawn.
     */
    @Expose
    private float fovcBias = 0.5f;

    private transient JAVARuntime.HPOP run;

    public HPOP() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void start(GameObject gameObject, Engine engine, Context context, boolean playing) {
        // TODO(hpop): register in graphicsEngine.hpopList and the bake queue, start the renderer
    }

    @Override
    public void update(GameObject gameObject, Engine engine, Context context, boolean playing) {
        // TODO(hpop): update the renderer and rebuild the pool's drawing list
    }

    @Override
    public void turnGarbage(Engine engine, Context context) {
        // TODO(hpop): leave graphicsEngine.hpopList
        super.turnGarbage(engine, context);
    }

    /**
     * True when the pool has nothing to load or its renderer's model is loaded.
     */
    public boolean isLoaded() {
        return meshRenderer == null || meshRenderer.getModelsLoaded().get();
    }

    public ModelRenderer getMeshRenderer() {
        return meshRenderer;
    }

    public List<HPO> getHpos() {
        return hpos;
    }

    /**
     * The same list; callers read it by index and catch an index that vanished meanwhile.
     */
    public List<HPO> getHposNonCheck() {
        return hpos;
    }

    public boolean isFovCulling() {
        return fovCulling;
    }

    public boolean isCalculateDistance() {
        return calculateDistance;
    }

    public float getMinimalDistance() {
        return minimalDistance;
    }

    public float getFovcBias() {
        return fovcBias;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.HPOP;
    }

    @Override
    public JAVARuntime.HPOP toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.HPOP(this);
        }
        return run;
    }
}
