package com.obdetix.tinyboxing.Core.Components;

import android.content.Context;

import java.io.File;

/**
 * The loaded project's location: a folder on disk, or "@@ASSET@@<name>" for a project packed
 * into the app's assets.
 */
public class ProjectController {

    public String loadedProjectLocation;

    public ProjectController(String loadedProjectLocation) {
        this.loadedProjectLocation = loadedProjectLocation;
    }

    public String getLoadedProjectLocation(Context context) {
        return loadedProjectLocation;
    }

    /**
     * True when the project folder exists, on disk or in the assets.
     */
    public boolean exists(Context context) {
        String location = getLoadedProjectLocation(context);
        if (location == null || location.isEmpty()) {
            return false;
        }
        if (location.startsWith("@@ASSET@@")) {
            String name = location.substring("@@ASSET@@".length());
            return ProjectController.class.getResource("/assets" + (name.startsWith("/") ? name : "/" + name)) != null;
        }
        return new File(location).isDirectory();
    }
}
