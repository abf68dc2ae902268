package com.obdetix.tinyboxing.Core.Components;

import android.content.Context;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.LoaderProgress.WorldLoaderProgress;
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Scene;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the loaded world (loadedScene) of the engine.
 */
public class WorldController {

    public Scene loadedScene = new Scene();
    public String loadedWorldFile;

    /**
     * Loads the world file (a path relative to the project) into loadedScene, then starts the
     * engine's loading progress over it. A missing project folder or world file is told through
     * the console, and the world is then empty.
     */
    public void loadWorld(String worldFile, Context context) {
        loadedWorldFile = worldFile;
        loadedScene = new Scene();

        if (!Core.projectController.exists(context)) {
            Core.console.LogError("The project folder does not exist: " + Core.projectController.getLoadedProjectLocation(context));
        } else if (worldFile == null || worldFile.isEmpty()) {
            Core.console.LogError("No world file was given");
        } else {
            InputStream is = Core.classExporter.getLoadInputStream(worldFile, context);
            if (is == null) {
                Core.console.LogError("The world file does not exist: " + worldFile);
            } else {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
                // TODO(scene): read the world file into loadedScene.
            }
        }

        Core.engine.worldLoaderProgress = new WorldLoaderProgress();
        Core.engine.worldLoaderProgress.start();
    }
}
