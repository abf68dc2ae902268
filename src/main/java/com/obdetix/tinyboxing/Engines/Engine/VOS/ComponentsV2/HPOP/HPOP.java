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

    /**
     * The objects as last baked: the pool draws these.
     */
    private transient List<HPO> bakedHpos = Collections.synchronizedList(new ArrayList<HPO>());
    private transient boolean baked = false;

    private transient JAVARuntime.HPOP run;

    public HPOP() {
        super(SERIALIZED_NAME);
    }

    /**
     * Joins the pools the passes draw, is queued to bake its objects, and loads its renderer's
     * model and material. The renderer is never drawn itself, only at the pool's objects.
     */
    @Override
    public void start(GameObject gameObject, Engine engine, Context context, boolean playing) {
        engine.hpopBakeController.pendingBakeHPOP.add(this);
        if (meshRenderer != null) {
            meshRenderer.allowRender = false;
            meshRenderer.reload();
        }
        update(gameObject, engine, context, playing);
    }

    @Override
    public void update(GameObject gameObject, Engine engine, Context context, boolean playing) {
        if (!engine.graphicsEngine.hpopList.contains(this)) {
            engine.graphicsEngine.hpopList.add(this);
        }
        if (meshRenderer != null) {
            meshRenderer.makeScheduledChanges(engine, context);
        }
    }

    /**
     * A pool that is off, or whose object is, is not drawn.
     */
    @Override
    public void disabledUpdate(GameObject gameObject, Engine engine, Context context, boolean playing) {
        engine.graphicsEngine.hpopList.remove(this);
    }

    @Override
    public void turnGarbage(Engine engine, Context context) {
        engine.graphicsEngine.hpopList.remove(this);
        engine.hpopBakeController.pendingBakeHPOP.remove(this);
        if (meshRenderer != null) {
            meshRenderer.turnGarbage(engine, context);
        }
        super.turnGarbage(engine, context);
    }

    /**
     * Builds each object's matrix from its position, and makes the objects the ones drawn.
     */
    public void bake() {
        List<HPO> list = new ArrayList<>();
        synchronized (hpos) {
            for (HPO hpo : hpos) {
                hpo.bake();
                list.add(hpo);
            }
        }
        bakedHpos = Collections.synchronizedList(list);
        baked = true;
    }

    /**
     * True once the objects are baked and the renderer, if any, has its model loaded.
     */
    public boolean isLoaded() {
        return baked && (meshRenderer == null || meshRenderer.getModelsLoaded().get());
    }

    public ModelRenderer getMeshRenderer() {
        return meshRenderer;
    }

    /**
     * The baked objects, empty until the first bake.
     */
    public List<HPO> getHpos() {
        return bakedHpos;
    }

    /**
     * The same list; callers read it by index and catch an index that vanished meanwhile.
     */
    public List<HPO> getHposNonCheck() {
        return bakedHpos;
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
