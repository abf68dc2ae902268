/*
 * Runs the program under Robolectric, with native graphics, on the project, world and optional
 * import named by system properties. It drives a 1280x720 surface for a number of frames, then
 * prints the engine console, the frame count, the precision setting and the profiler figures to
 * standard output.
 */
package com.obdetix.tinyboxing;

import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Profiller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program on a project folder, run only when named:
 * mvn -B test -Dtest=MainCoreRun -Dproject=... -Dworld=... [-Dimport=...] [-Dframes=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainCoreRun {
    @Test
    public void run() {
        // Sends the Android log to standard output, so engine log lines appear along with the
        // printed report.
        ShadowLog.stream = System.out;
        MainCore main = TestProject.start(System.getProperty("project"), System.getProperty("world"), System.getProperty("import"));
        TestProject.surface(main, 1280, 720);
        // The run uses 60 frames when no frames property is given. A value that is not a whole
        // number makes parseInt throw, and the run fails before any report is printed.
        int frames = Integer.parseInt(System.getProperty("frames", "60"));
        TestProject.frames(main, frames);

        System.out.println("== console ==");
        for (String line : Core.console.getLines()) System.out.println(line);
        System.out.println("== frames: " + Core.engine.frameCount + ", precision: " + Core.settingsController.engine.HIGH_PRECISION + " ==");
        Profiller.updateMemory(main);
        Profiller.logAdvanced();
    }
}
