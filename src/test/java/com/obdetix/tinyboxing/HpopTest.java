/*
 * Robolectric tests of HPOP pools, which place copies of one mesh at listed positions. They check
 * the draws that RenderTest.Recorder names by pass and position, such as "color@7" for the copy at
 * z 7. start() writes a Specular material and a world whose first object is a camera at the
 * origin, so pool objects are numbered from 1. The tests cover the depth, shadow, light and colour
 * passes, culling by view and by distance with the engine's pooled-object counters, loading
 * progress, and switching pools on and off.
 */
package com.obdetix.tinyboxing;

import android.opengl.GLES20;

import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.LoaderProgress.WorldLoaderProgress;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP.HPOP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.obdetix.tinyboxing.RenderTest.object;
import static com.obdetix.tinyboxing.TestProject.framesUntil;
import static com.obdetix.tinyboxing.TestProject.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HpopTest {

    /**
     * Also notes, for each draw, whether blending was additive.
     */
    static class Recorder extends RenderTest.Recorder {
        /**
         * Set by each glBlendFunc and copied into additiveDraws at every glDrawElements, so each
         * draw records the blend in force; GL_ONE, GL_ONE counts as additive.
         */
        boolean additive;
        final List<Boolean> additiveDraws = new ArrayList<>();

        @Override
        public void glBlendFunc(int sfactor, int dfactor) {
            super.glBlendFunc(sfactor, dfactor);
            additive = sfactor == GLES20.GL_ONE && dfactor == GLES20.GL_ONE;
        }

        @Override
        public void glDrawElements(int mode, int count, int type, int offset) {
            super.glDrawElements(mode, count, type, offset);
            additiveDraws.add(additive);
        }
    }

    /**
     * A pool of the engine's quad, one object at each (x, z) pair, y 0; more is more JSON fields.
     */
    private static String pool(String mesh, String more, float... xz) {
        StringBuilder hpos = new StringBuilder();
        for (int i = 0; i < xz.length; i += 2) {
            hpos.append(i > 0 ? "," : "").append("{\"position\":{\"x\":").append(xz[i]).append(",\"z\":").append(xz[i + 1]).append("}}");
        }
        return "{\"serializedName\":\"HPOP\",\"meshRenderer\":{\"meshFile\":\"" + mesh + "\",\"materialFile\":\"m.mat\"},"
                + "\"hpos\":[" + hpos + "]" + more + "}";
    }

    /**
     * Path of the engine's own fsq model, so no mesh file has to be written.
     */
    private static final String QUAD = "@@ASSET@@Engine/Primitives/Models/fsq.obj";

    private static MainCore start(String... objects) throws Exception {
        TestProject project = new TestProject().write("m.mat", "{\"shaderName\":\"Standard/Specular\"}")
                .write("world.json", "{\"gameObjects\":[" + object("camera", 0, 0, 0, "{\"serializedName\":\"Camera\"}")
                        + "," + String.join(",", objects) + "]}");
        return project.run("world.json", 0);
    }

    /**
     * The HPOP component of the game object at that index.
     */
    private static HPOP hpop(int object) {
        return (HPOP) TestProject.component(object);
    }

    @Test
    public void poolObjectsAreDrawnInEveryPassAndCastShadowsFromEachLight() throws Exception {
        MainCore main = start(
                object("sun", 0, 10, 0, "{\"serializedName\":\"Light\",\"type\":\"Sun\",\"allowShadow\":true}"),
                object("lamp", 0, 2, 3, "{\"serializedName\":\"Light\",\"type\":\"Point\",\"allowShadow\":true,\"diameter\":20}"),
                object("casting", 0, 0, 0, pool(QUAD, "", 0, 5, 0, 6)),
                object("not casting", 0, 0, 0, pool(QUAD, ",\"castShadow\":false", 0, 7)));
        Recorder recorder = record(new Recorder());
        // Waiting for the last pool's colour draw makes every pool loaded before the checked
        // frame.
        framesUntil(main, () -> recorder.draws.contains("color@7"));

        // The first six depth draws hold only z 5 and 6: the pool with castShadow false is left
        // out of both shadow maps but is still in the depth pass.
        recorder.draws.clear();
        recorder.additiveDraws.clear();
        TestProject.frames(main, 1);
        // The lamp's shadow map, the sun's for the camera, the depth pass, the two lights, the colour pass.
        assertEquals(List.of("depth@5", "depth@6", "depth@5", "depth@6", "depth@5", "depth@6", "depth@7",
                "light@5", "light@6", "light@7", "light@5", "light@6", "light@7", "color@5", "color@6", "color@7"), recorder.draws);
        // The second light adds to the first.
        assertEquals(List.of(false, false, false, true, true, true), recorder.additiveDraws.subList(7, 13));
        // All three pooled objects pass culling, so both counters are 3.
        assertEquals(3, Core.engine.pooledObjectCount);
        assertEquals(3, Core.engine.renderedPooledObjectCount);
    }

    @Test
    public void objectsOutOfViewOrBeyondTheMaximalOrTheCamerasDistanceAreNotDrawn() throws Exception {
        MainCore main = start(
                object("lamp", 0, 0, 0, "{\"serializedName\":\"Light\",\"type\":\"Point\"}"),
                // In front, behind, aside, behind but nearer than the minimal distance, beyond the camera's distance.
                object("pool", 0, 0, 0, pool(QUAD, "", 0, 10, 0, -10, 10, 1, 0, -3, 0, 2000)),
                object("near pool", 0, 0, 0, pool(QUAD, ",\"enableMaxRenderDistance\":true,\"maxRenderDistance\":50", 0, 40, 0, 60)),
                // Without the view test, distances are still measured.
                object("unculled pool", 0, 0, 0, pool(QUAD, ",\"fovCulling\":false,\"enableMaxRenderDistance\":true,\"maxRenderDistance\":50", 0, 45, 0, 65)));
        Recorder recorder = record(new Recorder());
        // Waiting for the colour draws of both distance-limited pools makes sure they are loaded.
        framesUntil(main, () -> recorder.draws.contains("color@40") && recorder.draws.contains("color@45"));

        recorder.draws.clear();
        TestProject.frames(main, 1);
        // Only these four are drawn. From the first pool, z 10 and z -3, which lies behind but
        // within the minimal distance. From the limited pools, z 40 and z 45 (the latter with view
        // culling off), while z 60 and 65 exceed the limit of 50.
        Set<String> drawn = Set.of("@10", "@-3", "@40", "@45");
        for (String pass : List.of("depth", "light", "color")) {
            List<String> draws = recorder.draws(pass);
            assertEquals(4, draws.size());
            Set<String> where = new HashSet<>();
            // Removing the pass name leaves "@z", so each pass's positions are compared as a set.
            for (String draw : draws) where.add(draw.substring(pass.length()));
            assertEquals(drawn, where);
        }
        // There are nine pooled objects in all, five plus two plus two, of which four are
        // rendered.
        assertEquals(9, Core.engine.pooledObjectCount);
        assertEquals(4, Core.engine.renderedPooledObjectCount);
    }

    @Test
    public void theLoadingProgressCountsEachPoolUntilItsObjectsAreBakedAndItsModelLoaded() throws Exception {
        MainCore main = start(
                object("a", 0, 0, 0, pool(QUAD, "", 0, 5)),
                object("b", 0, 0, 0, pool("missing.obj", "", 0, 6)));
        WorldLoaderProgress progress = Core.engine.worldLoaderProgress;
        TestProject.frames(main, 1);
        // After the first frame both pools are counted, but none is loaded yet.
        assertEquals(2, progress.total);
        assertEquals(0, progress.loaded);
        // One pool is baked a frame.
        TestProject.frames(main, 1);
        assertFalse(progress.finished);

        // The progress finishes even though pool b's model cannot load.
        framesUntil(main, () -> progress.finished);
        assertTrue(hpop(1).isLoaded());
        assertTrue(hpop(1).getMeshRenderer().hasModel());
        // A model that cannot load leaves nothing to wait for, and nothing to draw.
        assertTrue(hpop(2).isLoaded());
        assertFalse(hpop(2).getMeshRenderer().hasModel());
        assertTrue(TestProject.logged("E: Failed to load the model missing.obj"));
    }

    @Test
    public void aPoolThatIsOffIsNotDrawnUntilItIsTurnedOn() throws Exception {
        MainCore main = start(
                object("on", 0, 0, 0, pool(QUAD, "", 0, 5)),
                object("off", 0, 0, 0, pool(QUAD, ",\"enabled\":false", 0, 6)));
        Recorder recorder = record(new Recorder());
        framesUntil(main, () -> recorder.draws.contains("color@5"));
        assertFalse(recorder.draws.contains("color@6"));
        // Only the enabled pool is in the graphics engine's list.
        assertEquals(List.of(hpop(1)), Core.engine.graphicsEngine.hpopList);

        hpop(2).enabled = true;
        framesUntil(main, () -> recorder.draws.contains("color@6"));
        hpop(1).enabled = false;
        // One frame passes after pool 1 is switched off before the draws are cleared, so the
        // checked frame is the next one, which should show only pool 2's colour draw.
        TestProject.frames(main, 1);
        recorder.draws.clear();
        TestProject.frames(main, 1);
        assertEquals(List.of("color@6"), recorder.draws("color"));
    }
}
