package com.obdetix.tinyboxing;

import android.content.Intent;

import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The tests' one way in: a project folder made in a temp dir, MainCore started on it as the
 * launcher starts it, and the GL thread's part (surface, then frames) done by hand, since no GL
 * thread runs under Robolectric.
 */
public class TestProject {
    public final File dir;
    public MainCore main;

    public TestProject() throws IOException {
        dir = Files.createTempDirectory("project").toFile();
    }

    public TestProject write(String path, String content) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public MainCore start(String world) {
        return start(dir.getAbsolutePath(), world, null);
    }

    public static MainCore start(String project, String world, String importFile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainCore.class);
        intent.putExtra("project", project);
        intent.putExtra("world", world);
        if (importFile != null) intent.putExtra("import", importFile);
        Core.console.lines.clear();
        return Robolectric.buildActivity(MainCore.class, intent).setup().get();
    }

    /**
     * The first surface: created, then given its size.
     */
    public static void surface(MainCore main, int width, int height) {
        main.renderer.onSurfaceCreated(null, null);
        main.renderer.onSurfaceChanged(null, width, height);
    }

    public static void frames(MainCore main, int count) {
        for (int i = 0; i < count; i++) {
            main.renderer.onDrawFrame(null);
        }
    }

    public MainCore run(String world, int frames) {
        main = start(world);
        surface(main, 640, 480);
        frames(main, frames);
        return main;
    }

    public static boolean logged(String text) {
        for (String line : Core.console.getLines()) {
            if (line.contains(text)) return true;
        }
        return false;
    }
}
