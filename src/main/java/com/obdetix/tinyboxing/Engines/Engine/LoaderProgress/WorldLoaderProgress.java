/*
 * Tracks how far a world has loaded by counting which active model renderers, their materials,
 * colliders and HPOPs report loaded. start snapshots those components and resets state. Each
 * repeat call then advances frameCount, recounts everything, sets progress and finished, and
 * releases the snapshot once all parts count as loaded. A part that stays unloaded counts as
 * loaded after a timeout, so one stuck asset cannot hold back loading forever. Timers start only
 * after a grace period of frames and sum frame deltas per component or per material.
 */
package com.obdetix.tinyboxing.Engines.Engine.LoaderProgress;

import JAVARuntime.Collider;
import JAVARuntime.Component;
import JAVARuntime.HPOP;
import JAVARuntime.Material;
import JAVARuntime.ModelRenderer;
import JAVARuntime.WorldController;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WorldLoaderProgress {


    /**
     * total and loaded are recounted from zero on each repeat; a part counts as loaded when it
     * reports loaded or has timed out.
     */
    public int total, loaded;
    public float progress;
    public boolean finished = false;
    /**
     * Raw snapshots taken by start; set to null once loading finishes.
     */
    private ArrayList modelRenderers, colliders, hpops;

    public int frameCount;

    /**
     * No timer starts until repeat has run this many times, so early calls never time anything
     * out.
     */
    private static final int START_TIME_OUTS_AFTER_FRAMES = 15;

    /**
     * Summed delta time a part may stay unloaded before it counts as loaded.
     */
    private static final float TIME_OUT_SECONDS = 3f;
    /**
     * Accumulated unloaded time per component and per material.
     */
    public Map<Component, Float> timeOuts = new HashMap<>();
    public Map<Material, Float> materialTimeOuts = new HashMap<>();

    public void start() {
        System.out.println("loading screen start");
        try {
            finished = false;
            // Only components present at start are watched; ones added later never affect
            // progress.
            modelRenderers = WorldController.listAllComponents("ModelRenderer");
            colliders = WorldController.listAllComponents("Collider");
            hpops = WorldController.listAllComponents("HPOP");
            timeOuts.clear();
            materialTimeOuts.clear();
            frameCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void repeat() {
        // frameCount advances even after finishing, because it runs before the finished check.
        frameCount++;
        try {
            // Once finished, progress, total and loaded keep their last values.
            if (finished) {
                return;
            }

            total = 0;
            loaded = 0;
            if (modelRenderers != null) {
                for (Object p : modelRenderers) {
                    if (p instanceof ModelRenderer) {

                        ModelRenderer renderer = ((ModelRenderer) p);
                        // Inactive parts are skipped, so they neither add to total nor hold back
                        // loading.
                        if (renderer.isHierarchyActive()) {

                            total++;
                            if (renderer.isModelLoaded()) {
                                loaded++;
                            } else {
                                if (calculateTimeOut(renderer)) {
                                    loaded++;
                                }
                            }
                            // A renderer with a material counts as two parts: a loaded model with
                            // an unloaded material gives total 2 and loaded 1.
                            if (renderer.getMaterial() != null) {
                                total++;
                                if (renderer.getMaterial().isLoaded()) {
                                    loaded++;
                                } else {
                                    if (calculateMaterialTimeOut(renderer.getMaterial())) {
                                        loaded++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (colliders != null) {
                for (Object p : colliders) {
                    if (p instanceof Collider) {

                        Collider col = ((Collider) p);
                        if (col.isHierarchyActive()) {
                            total++;
                            if (col.isLoaded()) {
                                loaded++;
                            } else {
                                if (calculateTimeOut(col)) {
                                    loaded++;
                                }
                            }
                        }
                    }
                }
            }
            if (hpops != null) {
                for (Object p : hpops) {
                    if (p instanceof HPOP) {

                        HPOP hpop = ((HPOP) p);
                        if (hpop.isHierarchyActive()) {
                            total++;
                            if (hpop.isLoaded()) {
                                loaded++;
                            } else {
                                if (calculateTimeOut(hpop)) {
                                    loaded++;
                                }
                            }
                        }
                    }
                }
            }

            // For example, 3 of 4 parts loaded gives 0.75. The cast keeps the division from
            // truncating to 0. A world with no parts counts as fully loaded.
            progress = total > 0 ? (float) loaded / total : 1f;

            // With total 0 this also holds, so an empty world finishes on its first repeat.
            if (loaded >= total) {
                finished = true;

                // The snapshots and component timers are released; materialTimeOuts is kept until
                // the next start.
                modelRenderers.clear();
                modelRenderers = null;
                colliders.clear();
                colliders = null;
                hpops.clear();
                hpops = null;
                timeOuts.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean calculateMaterialTimeOut(Material material) {
        // Within the grace period no entry is created, so timing starts from the first later
        // check.
        if (frameCount < START_TIME_OUTS_AFTER_FRAMES) {
            return false;
        }

        float timer = 0.0f;

        // The first check after the grace period only records 0 and returns false. With deltas of
        // 0.5, the sixth later call reaches 3.0 and times out.
        if (!materialTimeOuts.containsKey(material)) {
            materialTimeOuts.put(material, 0.0f);
            return false;
        } else {
            Float t = materialTimeOuts.get(material);
            if (t != null) {
                timer = t;
            }
        }
        // The timer grows by the frame delta from Time, so the timeout follows elapsed time rather
        // than a frame count.
        float delta = Time.getDeltaTime();
        timer += delta;
        // A timed-out material keeps its entry, so it stays counted as loaded on every later
        // check, also when renderers share it.
        materialTimeOuts.put(material, timer);

        if (timer >= TIME_OUT_SECONDS) {
            // Told once, on the check that reached the limit.
            if (timer - delta < TIME_OUT_SECONDS) System.out.println("Material loading time out");
            return true;
        }

        return false;
    }

    private boolean calculateTimeOut(Component component) {

        if (frameCount < START_TIME_OUTS_AFTER_FRAMES) {
            return false;
        }

        float timer = 0.0f;

        // Same scheme as the material timer, keyed by component in timeOuts.
        if (!timeOuts.containsKey(component)) {
            timeOuts.put(component, 0.0f);
            return false;
        } else {
            Float t = timeOuts.get(component);
            if (t != null) {
                timer = t;
            }
        }
        float delta = Time.getDeltaTime();
        timer += delta;
        // A timed-out component keeps its entry, so it stays counted as loaded until every part is.
        timeOuts.put(component, timer);

        if (timer >= TIME_OUT_SECONDS) {
            // Only the title source differs between branches; a component with neither
            // javaComponent nor component times out silently.
            if (timer - delta >= TIME_OUT_SECONDS) {
                // Told once, on the check that reached the limit.
            } else if (component.javaComponent != null) {
                System.out.println("Component loading time out (" + component.javaComponent.getTittle() + ")");
            } else if (component.component != null) {
                System.out.println("Component loading time out (" + component.component.getTittle() + ")");
            }
            return true;
        }

        return false;
    }
}
