package com.obdetix.tinyboxing.Core;

import android.content.Context;

import com.obdetix.tinyboxing.Core.Components.ClassExporter;
import com.obdetix.tinyboxing.Core.Components.Console;
import com.obdetix.tinyboxing.Core.Components.EditorController;
import com.obdetix.tinyboxing.Core.Components.EventListeners.EventListeners;
import com.obdetix.tinyboxing.Core.Components.JCompiller;
import com.obdetix.tinyboxing.Core.Components.ProjectController;
import com.obdetix.tinyboxing.Core.Components.SettingsController;
import com.obdetix.tinyboxing.Core.Components.WorldController;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Executor;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Screen;

/**
 * The static hub of the engine. init fills it; it must run before an OGLRenderer is built, since
 * the renderer's constructor writes eventListeners.core2Renderer.
 */
public class Core {

    public static Console console = new Console();
    public static EventListeners eventListeners;
    public static SettingsController settingsController;
    public static ClassExporter classExporter;
    public static ProjectController projectController;
    public static WorldController worldController;
    public static Engine engine;
    public static JCompiller jCompiller;
    public static EditorController editor;

    /**
     * Creates the parts of the core and the engine for the project at projectLocation (a folder,
     * or "@@ASSET@@<name>"), and compiles its scripts when its settings ask for it. No world is
     * loaded yet: loadedScene is empty.
     */
    public static void init(Context context, String projectLocation) {
        eventListeners = new EventListeners();
        settingsController = new SettingsController();
        classExporter = new ClassExporter();
        projectController = new ProjectController(projectLocation);
        settingsController.loadGameSettings(context);
        worldController = new WorldController();
        jCompiller = new JCompiller();
        if (settingsController.gameSettings.getJavaSettings().automaticCompiler) {
            jCompiller.compile(context);
        }
        editor = new EditorController();
        engine = new Engine(context);
        Executor.init();
    }

    public static void onSurfaceCreated(Context context, int width, int height) {
        engine.onSurfaceCreated(context);
    }

    public static void onSurfaceChanged(int width, int height) {
        Screen.setSize(width, height);
        engine.onSurfaceChanged(width, height);
    }

    public static void onDrawFrame(int width, int height, Context context) {
        engine.onDrawFrame(context);
    }
}
