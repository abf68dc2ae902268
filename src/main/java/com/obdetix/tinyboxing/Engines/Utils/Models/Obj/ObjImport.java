package com.obdetix.tinyboxing.Engines.Utils.Models.Obj;

import android.content.Context;

import com.obdetix.tinyboxing.Core.Core;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjUtils;

import java.io.FileNotFoundException;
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
        try {
            return read("@@ASSET@@" + file, context);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A path as Core.classExporter takes it: "/..." as it is, any other relative to the loaded
     * project. A file that cannot be read is told through the console.
     */
    public Obj loadFromProject(String file, Context context) {
        try {
            return read(file, context);
        } catch (Exception e) {
            Core.console.LogError("Failed to load the model " + file + ": " + e);
            return null;
        }
    }

    private static Obj read(String file, Context context) throws Exception {
        try (InputStream input = Core.classExporter.getLoadInputStream(file, context)) {
            if (input == null) {
                throw new FileNotFoundException(file);
            }
            return ObjUtils.convertToRenderable(ObjReader.read(input));
        }
    }
}
