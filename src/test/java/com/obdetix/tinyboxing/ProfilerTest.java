/*
 * Runs a small world through TestProject and checks the static state of Profiller and the lines it
 * logs under the PROFILLER and SCRIPT tags. The first test moves the frame-time ring to its last
 * slot, forces a log and compares the FPS, object count, material count, memory and stage timings
 * with that state. The second test runs a script class and checks that its keyframe and its
 * profiled step are timed and printed.
 */
package com.obdetix.tinyboxing;

import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Extends.TimeCounter;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Profiller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfilerTest {

    /**
     * A model with a Rigidbody child and a light: three objects, matching "Active Obj Count:3".
     */
    static final String WORLD = "{\"gameObjects\":["
            + "{\"name\":\"model\",\"components\":[{\"serializedName\":\"ModelRenderer\"}],"
            + "\"children\":[{\"name\":\"body\",\"components\":[{\"serializedName\":\"Rigidbody\"}]}]},"
            + "{\"name\":\"light\",\"components\":[{\"serializedName\":\"Light\"}]}]}";

    @Test
    public void theLogShowsFpsStageTimesObjectsMaterialsAndMemory() throws Exception {
        MainCore main = new TestProject().write("world.json", WORLD).run("world.json", 1);
        // To one frame before the 30-frame ring wraps; then 5 s of frame time have gone by.
        TestProject.frames(main, 29 - Profiller.currentFrameHistory);
        // Setting the counter to 5 makes the very next frame write the log; the counter is then
        // back at 0.
        Profiller.counterToLog = 5;
        TestProject.frames(main, 1);

        float sum = 0;
        for (float delta : Profiller.frameTimesHistory) sum += delta;
        assertEquals(0, Profiller.currentFrameHistory);
        // Frame rate is 1 over the mean of the 30 stored deltas, cut to an int. A mean of 0.02 s
        // gives 50.
        assertEquals((int) (1.0f / (sum / 30)), Profiller.frameRate);
        assertEquals(0, Profiller.counterToLog, 0);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PROFILLER");
        // The second-last PROFILLER line is the summary. The last one lists the stage times.
        String line = logs.get(logs.size() - 2).msg;
        assertTrue(line, line.startsWith("FPS:" + Profiller.frameRate + " "));
        assertTrue(line, line.contains("Active Obj Count:3 "));
        assertTrue(line, line.contains("MATS:" + Core.engine.graphicsEngine.materialManager.materials.size() + " "));
        assertTrue(line, line.endsWith("RAM:" + Profiller.memory.formatToText(Profiller.memory.VMHeap)));
        assertTrue(Profiller.memory.VMHeap > 0);
        assertTrue(logs.get(logs.size() - 1).msg.contains("WORLD_UPDATE: "));

        TimeCounter[] stages = {Profiller.frameTimes.INSTANTIATES, Profiller.frameTimes.WORLD_PRE_UPDATE,
                Profiller.frameTimes.WORLD_UPDATE, Profiller.frameTimes.PHYSICS_ENGINE,
                Profiller.frameTimes.GRAPHICS_PRERENDER, Profiller.frameTimes.GRAPHICS_ENGINE};
        // Every stage must have recorded some time in the last frame.
        for (TimeCounter stage : stages) assertTrue(stage.lastFrameValue > 0);
    }

    @Test
    public void aScriptsProfileAndKeyframeAreTimedAndPrinted() throws Exception {
        new TestProject().write("world.json", "{\"gameObjects\":[{\"name\":\"runner\",\"components\":"
                + "[{\"serializedName\":\"JavaComponent\",\"className\":\"scripts.Profiled\"}]}]}").run("world.json", 3);

        assertTrue(TestProject.logged("Proffiler keyframe: (step) "));
        assertTrue(Profiller.keyframeTime >= 0.002f);
        assertTrue(Profiller.frameTimes.SCRIPTS_UPDATE.lastFrameValue >= 0.002f);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SCRIPT");
        // Two SCRIPT lines; the second must read "walk: N ms" with N at least 2.
        assertEquals(2, logs.size());
        String line = logs.get(1).msg;
        assertTrue(line, line.matches("walk: \\d+ ms") && Integer.parseInt(line.replaceAll("\\D", "")) >= 2);
    }
}
