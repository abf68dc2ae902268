package com.obdetix.tinyboxing;

import android.content.Intent;
import android.graphics.Bitmap;

import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.OGL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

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

    /**
     * A size x size PNG of one colour.
     */
    public TestProject writePng(String name, int size, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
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

    /**
     * Runs frames until done, at most that many, sleeping after each to give the loader threads time.
     */
    public static void framesUntil(MainCore main, int most, long sleep, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < most && !done.getAsBoolean(); i++) {
            frames(main, 1);
            Thread.sleep(sleep);
        }
        assertTrue(Core.console.getLines().toString(), done.getAsBoolean());
    }

    public static void framesUntil(MainCore main, BooleanSupplier done) throws InterruptedException {
        framesUntil(main, 500, 2, done);
    }

    /**
     * Takes the GL calls made through GLES202 from here on.
     */
    public static <T extends OGL> T record(T recorder) {
        GLES202.setOGL(recorder);
        return recorder;
    }

    /**
     * Sees which program is in use, the uniforms' names by the locations it hands out, and the
     * texture bound last.
     */
    static class Recorder extends OGL {
        final List<String> uniforms = new ArrayList<>();
        int program, texture;

        @Override
        public void glUseProgram(int program) {
            super.glUseProgram(program);
            this.program = program;
        }

        @Override
        public int glGetUniformLocation(int program, String name) {
            super.glGetUniformLocation(program, name);
            if (!uniforms.contains(name)) uniforms.add(name);
            return uniforms.indexOf(name);
        }

        @Override
        public void glBindTexture(int target, int texture) {
            super.glBindTexture(target, texture);
            this.texture = texture;
        }
    }

    /**
     * A world file of these objects.
     */
    public static String world(String... objects) {
        return "{\"gameObjects\":[" + String.join(",", objects) + "]}";
    }

    public static GameObject find(String name) {
        for (GameObject gameObject : Core.worldController.loadedScene.gameObjects) {
            if (gameObject.name.equals(name)) return gameObject;
        }
        return null;
    }

    public static Component component(int object) {
        return Core.worldController.loadedScene.gameObjects.get(object).getObjectComponents().getComponentsList().get(0);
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
