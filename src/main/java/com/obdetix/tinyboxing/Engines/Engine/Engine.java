/*
 * Runs each frame of the world held in Core.worldController.loadedScene. onDrawFrame moves queued
 * objects into the scene, then pre-updates vertices and HPOP bakes, and steps the world loader
 * until it finishes. It then updates every object's components and scripts depth-first, and
 * finally runs physics and rendering, timing each stage with Profiller. Objects queued after the
 * drain at the start of a frame are only moved in on the next frame. Core forwards the surface
 * callbacks here, and a new surface invalidates the vertex buffers.
 */
package com.obdetix.tinyboxing.Engines.Engine;

import android.content.Context;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Controllers.HPOPBakeController;
import com.obdetix.tinyboxing.Engines.Engine.Controllers.ObjController;
import com.obdetix.tinyboxing.Engines.Engine.Controllers.VertexController;
import com.obdetix.tinyboxing.Engines.Engine.LoaderProgress.WorldLoaderProgress;
import com.obdetix.tinyboxing.Engines.Engine.Pipelines.Update.ObjectUPL;
import com.obdetix.tinyboxing.Engines.Engine.Pipelines.Update.WorldUPL;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.ObjectComponents;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Profiller;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Time;
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Instantiates.InstantiateDic;
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Scene;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Physics.PhysicsEngine;

import java.util.List;

/**
 * Runs the frames of the loaded world. All of it runs on the GL thread.
 */
public class Engine {

    /**
     * Counts onDrawFrame calls and is raised once per frame, before any stage runs.
     */
    public int frameCount = 0;
    /**
     * HPOP objects counted by the colour pass in the current frame.
     */
    public int pooledObjectCount = 0;
    /**
     * Zeroed at the start of each frame, together with pooledObjectCount.
     */
    public int renderedPooledObjectCount = 0;

    public GraphicsEngine graphicsEngine;
    public VertexController vertexController = new VertexController();
    public ObjController objController = new ObjController();
    public PhysicsEngine physicsEngine = new PhysicsEngine();
    public HPOPBakeController hpopBakeController = new HPOPBakeController();
    /**
     * The loading progress of the world loaded last; WorldController starts it.
     */
    public WorldLoaderProgress worldLoaderProgress;

    public Engine(Context context) {
        graphicsEngine = new GraphicsEngine(context);
    }

    /**
     * On a new surface every GL name of an earlier one is void, so the vertex buffers are dropped
     * to be built again (before the first surface no vertex holds any).
     */
    public void onSurfaceCreated(Context context) {
        for (Vertex vertex : vertexController.vertexes.values()) {
            vertex.invalidateOGLBuffers();
        }
        graphicsEngine.onSurfaceCreated(context);
    }

    /**
     * Only stores the size for the graphics engine; Core.onSurfaceChanged has already passed it to
     * Screen.
     */
    public void onSurfaceChanged(int width, int height) {
        graphicsEngine.width = width;
        graphicsEngine.height = height;
    }

    public void onDrawFrame(Context context) {
        Profiller.PreUpdate(context);
        // Time is advanced before any stage runs, so every stage and the log counter below read
        // the same delta for this frame.
        Time.update();
        frameCount++;
        pooledObjectCount = 0;
        renderedPooledObjectCount = 0;

        // The scene is read once, so the instantiate, update and physics steps of this frame all
        // work on the same scene even if loadedScene is replaced meanwhile.
        Scene scene = Core.worldController.loadedScene;

        Profiller.frameTimes.INSTANTIATES.start();
        instantiate(scene);
        Profiller.frameTimes.INSTANTIATES.finish();

        Profiller.frameTimes.WORLD_PRE_UPDATE.start();
        vertexController.preUpdate(this);
        hpopBakeController.update();
        // Stays null until the first loadWorld; after that, repeat is called once per frame until
        // the loader sets finished.
        if (worldLoaderProgress != null && !worldLoaderProgress.finished) {
            worldLoaderProgress.repeat();
        }
        Profiller.frameTimes.WORLD_PRE_UPDATE.finish();

        Profiller.frameTimes.WORLD_UPDATE.start();
        // The camera starts as null and is handed unchanged to every ObjectUPL below.
        updateWorld(new WorldUPL(scene, null), context);
        Profiller.frameTimes.WORLD_UPDATE.finish();

        Profiller.frameTimes.PHYSICS_ENGINE.start();
        physicsEngine.update(this, context, scene);
        Profiller.frameTimes.PHYSICS_ENGINE.finish();

        Profiller.frameTimes.GRAPHICS_ENGINE.start();
        graphicsEngine.render(this, context);
        Profiller.frameTimes.GRAPHICS_ENGINE.finish();

        Profiller.Update(context);
        // The profiler's log, every 5 s of frame time.
        Profiller.counterToLog += Time.getDeltaTime();
        // Example: at 60 frames per second, a delta near 0.0167 s reaches 5 after about 300
        // frames. Resetting to 0 drops the overshoot instead of carrying it over.
        if (Profiller.counterToLog >= 5) {
            Profiller.counterToLog = 0;
            Profiller.updateMemory(context);
            Profiller.logAdvanced();
        }
    }

    /**
     * Moves the objects queued on the scene into it.
     */
    private void instantiate(Scene scene) {
        while (!scene.toInstantiate.isEmpty()) {
            // Taking from the front keeps queue order. An entry with a parent is appended to the
            // end of that parent's children, not the scene's root list.
            InstantiateDic dic = scene.toInstantiate.remove(0);
            if (dic.parent != null) {
                dic.parent.getChildren().add(dic.gameObject);
            } else {
                scene.gameObjects.add(dic.gameObject);
            }
        }
    }

    private void updateWorld(WorldUPL upl, Context context) {
        // Reset every frame, then raised once for each visited object, because roots pass
        // ignoreObjCount false and children inherit it. For example, one root with two children
        // gives 3.
        upl.world.ObjCount = 0;
        List<GameObject> objects = upl.world.gameObjects;
        // size() is read on every pass, so roots appended during the loop are also updated this
        // frame.
        for (int i = 0; i < objects.size(); i++) {
            updateObject(new ObjectUPL(objects.get(i), null, false, false, upl.world, upl.camera), null, context);
        }
    }

    /**
     * Starts each component once, then updates it on later frames; a component that is disabled,
     * or whose object is inactive, gets disabledUpdate instead. Then the children follow.
     */
    private void updateObject(ObjectUPL upl, GameObject parent, Context context) {
        GameObject o = upl.o;
        // The parent links are rewritten from the traversal on every frame, so they follow the
        // current tree; roots get null.
        o.parent = parent;
        o.transform.parent = parent != null ? parent.transform : null;
        if (!upl.ignoreObjCount) {
            upl.world.ObjCount++;
        }

        // Computed once, so a change of activity made by a component during this loop only takes
        // effect on the next frame.
        boolean active = o.isHierarchyActive();
        ObjectComponents objectComponents = o.getObjectComponents();
        List<Component> components = objectComponents.getComponentsList();
        for (int i = 0; i < components.size(); i++) {
            Component component = components.get(i);
            // Set on every frame, so a component added to the list without its owner set still
            // points to it.
            component.gameObject = o;
            if (active && component.enabled) {
                // start is called on the frame where adding to started succeeds; on later frames,
                // where it is already held, update is called instead. A component that first
                // appears inactive or disabled gets disabledUpdate and starts later.
                if (objectComponents.started.add(component)) {
                    component.start(o, this, context, true);
                } else {
                    component.update(o, this, context, true);
                }
            } else {
                component.disabledUpdate(o, this, context, true);
            }
        }
        // Physics preparation runs even for inactive objects, while scripts run only for active
        // ones.
        o.getObjectPhysics().prePhysics(o, this);
        if (active) {
            o.getObjectScripts().update(o);
        }

        List<GameObject> children = o.getChildren();
        for (int i = 0; i < children.size(); i++) {
            // The child gets o as its parent and inherits the count and editor flags.
            updateObject(new ObjectUPL(children.get(i), null, upl.ignoreObjCount, upl.isEditor, upl.world, upl.camera), o, context);
        }
    }
}
