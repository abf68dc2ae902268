package com.obdetix.tinyboxing.Engines.Utils.Models.Obj;

import android.content.Context;

import com.obdetix.tinyboxing.Core.Core;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a Wavefront .obj file into a renderable Obj: triangulated, with one index per vertex
 * for positions, texture coordinates and normals. Returns null when the file cannot be read.
 */
public class ObjImport {

    /**
     * Reads from the app's assets, e.g. "Engine/Primitives/Models/fsq.obj".
     */
    public Obj loadFromEngine(String file, Context context) {
        try (InputStream input = context.getAssets().open(assetPath(file))) {
            return read(input);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A path that starts with "/" is used as it is, any other is relative to the loaded project,
     * which may itself be packed into the assets ("@@ASSET@@<name>"). A file that cannot be read
     * is told through the console.
     */
    public Obj loadFromProject(String file, Context context) {
        try {
            String location = Core.projectController.getLoadedProjectLocation(context);
            if (!file.startsWith("/") && location.startsWith("@@ASSET@@")) {
                try (InputStream input = context.getAssets().open(assetPath(location.replace("@@ASSET@@", "") + "/" + file))) {
                    return read(input);
                }
            }
            String path = file.startsWith("/") ? file : location + "/" + file;
            try (InputStream input = new FileInputStream(path)) {
                return read(input);
            }
        } catch (Exception e) {
            Core.console.LogError("Failed to load the model " + file + ": " + e);
            return null;
        }
    }

    private static Obj read(InputStream input) throws IOException {
        return ObjUtils.convertToRenderable(ObjReader.read(input));
    }

    /**
     * The asset manager takes paths without a leading "/".
     */
    private static String assetPath(String file) {
        while (file.startsWith("/")) {
            file = file.substring(1);
        }
        return file;
    }
}
