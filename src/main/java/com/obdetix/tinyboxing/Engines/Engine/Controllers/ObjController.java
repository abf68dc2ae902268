/*
 * Caches meshes loaded from OBJ files by path, so repeated imports of one file can share a single
 * Mesh. importObj first scans the synchronized objs list for a matching path. If none matches, it
 * builds and loads a new Mesh and records it unless reuse is disabled. reset and destroy empty
 * that cache.
 */
package com.obdetix.tinyboxing.Engines.Engine.Controllers;

import android.content.Context;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Mesh;
import com.obdetix.tinyboxing.Engines.Utils.Models.Obj.ObjImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObjController {

    public List<ObjEntry> objs = Collections.synchronizedList(new ArrayList<>());

    public Mesh importObj(String file, boolean internal, Context context, boolean disableReuse) {

        if (!disableReuse) {
            for (int i = 0; i < objs.size(); i++) {

                ObjEntry obj = null;
                // A failed read is swallowed and leaves obj null, so that slot is skipped.
                try {
                    obj = objs.get(i);
                } catch (Exception e) {
                }
                if (obj != null) {
                    if (obj.file != null) {

                        if (obj.file.equals(file)) {
                            return obj.mesh;
                        }
                    }
                }
            }
        }


        Mesh mesh = new Mesh();

        // Internal files are tried from the engine's assets first and fall back to the project
        // when the mesh reports it did not load.
        if (!internal) {
            mesh.loadOBJ(new ObjImport().loadFromProject(file, context));
        } else {
            mesh.loadOBJ(new ObjImport().loadFromEngine(file, context));

            if (!mesh.loaded) {
                mesh.loadOBJ(new ObjImport().loadFromProject(file, context));
            }
        }
        // Meshes loaded with reuse disabled are neither cached nor named, so each such call
        // returns a distinct Mesh.
        if (!disableReuse) {
            mesh.debugName = file;
            objs.add(new ObjEntry(file, mesh));
        }
        return mesh;
    }

    public void reset() {
        objs.clear();
    }

    public void destroy() {
        objs.clear();
        objs = null;
    }
}
