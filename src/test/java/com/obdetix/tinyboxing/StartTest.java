/*
 * Starts MainCore through TestProject on a temp project folder, hands it a 640x480 surface and
 * runs frames by hand. It then checks the static state on Core that the run leaves: frame count,
 * delta time, scaled screen size, the renderer's context and console lines. A missing folder or
 * world must only be logged, and each new surface picks the shader precision again.
 */
package com.obdetix.tinyboxing;

import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Screen;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnAProjectAndRunsFrames() throws Exception {
        TestProject project = new TestProject().write("world.json", "{}");
        MainCore main = project.run("world.json", 3);

        // run() draws exactly three frames, so the count must match them one for one.
        assertEquals(3, Core.engine.frameCount);
        assertTrue(Time.getDeltaTime() > 0);
        assertEquals(640, Screen.getScaledWidth());
        assertEquals(480, Screen.getScaledHeigth());
        assertEquals(main, Core.eventListeners.core2Renderer.getContext());
        assertTrue(Core.console.getLines().toString(), !TestProject.logged("E: "));
    }

    @Test
    public void aMissingProjectOrWorldIsToldAndFramesStillRun() throws Exception {
        MainCore main = TestProject.start("/no/such/project", "world.json", null);
        TestProject.surface(main, 640, 480);
        TestProject.frames(main, 2);
        assertTrue(TestProject.logged("project folder does not exist"));
        assertEquals(2, Core.engine.frameCount);

        // A fresh start resets the count: two frames here give 2, not the 4 a running total would
        // give.
        new TestProject().run("missing.json", 2);
        assertTrue(TestProject.logged("world file does not exist: missing.json"));
        assertEquals(2, Core.engine.frameCount);
    }

    @Test
    public void eachNewSurfaceChoosesThePrecision() throws Exception {
        MainCore main = new TestProject().write("world.json", "{}").start("world.json");
        // Nulled so that the next onSurfaceCreated has to choose the precision again.
        Core.settingsController.engine.HIGH_PRECISION = null;
        TestProject.surface(main, 640, 480);

        // Under Robolectric the GPU reports no precision, so the check falls back to mediump.
        assertEquals("mediump", Core.settingsController.engine.HIGH_PRECISION);
        assertTrue(TestProject.logged("shader precision mediump"));

        // Cleared so the next check can only see a line logged by the second onSurfaceCreated.
        Core.console.lines.clear();
        main.renderer.onSurfaceCreated(null, null);
        TestProject.frames(main, 1);
        assertTrue(TestProject.logged("shader precision mediump"));
        assertEquals(1, Core.engine.frameCount);
    }
}
