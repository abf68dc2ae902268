/*
 * Keeps one Vertex per file path, loading vertex JSON on demand and freeing the OpenGL buffers of
 * vertices that are no longer used. importVertex and addVertex only queue new vertices. preUpdate
 * merges that queue into the map, updates live vertices and deletes dead or unreferenced ones.
 * Lookups check the map and then the queue, so a vertex can be found before it is merged. remove
 * defers deletion to the next preUpdate.
 */
package com.obdetix.tinyboxing.Engines.Engine.Controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Tracks vertex data by file path. New entries wait in the synchronized pendingVertex list until
 * preUpdate moves them into the plain vertexes map. The methods that read or change the map and the
 * lists hold this controller's lock, so a vertex added from another thread is neither lost nor met
 * mid-iteration.
 */
public class VertexController {

    /**
     * Vertices keyed by file path; only preUpdate puts entries here, taking them from the pending
     * queue.
     */
    public HashMap<String, Vertex> vertexes = new HashMap<>();
    private List<VertexEntry> pendingVertex = Collections.synchronizedList(new ArrayList<>());
    /**
     * Entries marked for deletion by preUpdate's scan or by remove; emptied at the end of each
     * preUpdate and by reset and destroy.
     */
    private List<VertexEntry> deleteVertex = new LinkedList<>();

    public synchronized void preUpdate(Engine engine) {
        // A later pending entry with the same path replaces the earlier one, because put
        // overwrites the key.
        for (VertexEntry entry : pendingVertex) {
            vertexes.put(entry.file, entry.vertex);
        }
        pendingVertex.clear();

        for (Map.Entry<String, Vertex> ents : vertexes.entrySet()) {

            String file = ents.getKey();
            Vertex vertex = ents.getValue();

            boolean remove = false;
            if (vertex == null || vertex.isGarbage()) {
                remove = true;
            }

            // By precedence the test is null OR (no model links AND no skinned links), so a vertex
            // linked to either kind of renderer survives. A vertex merged on this same call is
            // dropped at once if nothing links to it yet.
            if (vertex == null || vertex.getModelRenderesLink().size() == 0 && vertex.getSkinnedmodelRenderesLink().size() == 0) {
                remove = true;
            }

            // Deletions are collected and applied after the loop, since removing from the map
            // while iterating its entry set would throw ConcurrentModificationException.
            if (remove) {
                deleteVertex.add(new VertexEntry(file, vertex));
            } else {
                // Live vertices are not updated until the engine's frame count reaches 30.
                if (engine.frameCount >= 30) {
                    vertex.update();
                }
            }

        }
        // Buffers are invalidated before the map entry goes. This also handles entries queued by
        // remove, including ones still pending when queued, since those were merged above.
        for (VertexEntry entry : deleteVertex) {
            if (entry != null) {
                if (entry.vertex != null) {
                    entry.vertex.invalidateOGLBuffers();
                }
                vertexes.remove(entry.file);
            }
        }

        deleteVertex.clear();

    }


    public synchronized Vertex importVertex(String file, boolean projectAssets, Context context, boolean disableReuse) {
        if (file == null || file.isEmpty()) {
            throw new InvalidFilePath();
        }

        // Reuse searches by path in the map and then in the queue, returning the same instance to
        // every caller; disableReuse skips both and always loads anew.
        if (!disableReuse) {

            for (Map.Entry<String, Vertex> ents : vertexes.entrySet()) {
                String vertexs_file = ents.getKey();
                Vertex vertex = ents.getValue();
                if (vertexs_file != null) {
                    if (vertexs_file.equals(file)) {
                        return vertex;
                    }
                }
            }

            for (VertexEntry entry : pendingVertex) {
                if (entry.file.equals(file)) {
                    return entry.vertex;
                }
            }

        }


        String folder = StringUtils.getFileFolder(file);
        String fileName = StringUtils.getFileName(file);

        // A bare name such as box.vertex has no folder, so the folder is forced empty instead of
        // taken from getFileFolder.
        if (!file.contains("/")) {
            folder = "";
        }


        Vertex vertex = null;
        try {
            // Malformed JSON is swallowed, leaving vertex null so the method returns null.
            vertex = Core.classExporter.getBuilder().fromJson(Core.classExporter.loadJson(folder, fileName, context), Vertex.class);
        } catch (JsonSyntaxException e) {

        }

        if (vertex != null) {

            boolean allow = true;
            // When fg is present and its compare fails, the license event fires and the vertex is
            // rejected, giving null.
            if (vertex.fg != null) {
                try {
                    if (!vertex.fg.compare(context)) {
                        allow = false;


                        Core.eventListeners.openInvalidFileLicense(context, file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (allow) {

                // Reused vertices go to the queue, not the map, so they join vertexes at the next
                // preUpdate; with reuse disabled the vertex is returned untracked.
                if (!disableReuse) {
                    pendingVertex.add(new VertexEntry(file, vertex));
                }

                return vertex;
            }
        }

        return null;
    }

    public synchronized Vertex addVertex(String file, Vertex vertex) {
        if (file == null || file.isEmpty()) {
            throw new InvalidFilePath();
        }
        // Tracking is by instance: the same Vertex under a second path is ignored, and the passed
        // vertex is returned either way.
        if (!contains(vertex)) {

            pendingVertex.add(new VertexEntry(file, vertex));
        }
        return vertex;
    }

    public synchronized boolean contains(Vertex vertex) {
        for (Map.Entry<String, Vertex> ents : vertexes.entrySet()) {
            String file = ents.getKey();
            Vertex v = ents.getValue();

            // Identity comparison, not equals, so an equal but distinct Vertex does not match.
            if (v == vertex) {
                return true;
            }
        }

        for (int i = 0; i < pendingVertex.size(); i++) {

            VertexEntry entry = null;
            try {
                // A failed read is printed and leaves entry null, so the slot is skipped.
                entry = pendingVertex.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (entry != null) {
                if (entry.vertex == vertex) {
                    return true;
                }
            }
        }

        return false;
    }

    public synchronized VertexEntry find(Vertex vertex) {
        for (Map.Entry<String, Vertex> ents : vertexes.entrySet()) {
            String file = ents.getKey();
            Vertex v = ents.getValue();

            if (v == vertex) {
                // Map hits return a fresh VertexEntry; pending hits return the queued entry
                // itself.
                return new VertexEntry(file, vertex);
            }
        }

        for (int i = 0; i < pendingVertex.size(); i++) {

            VertexEntry entry = null;
            try {
                entry = pendingVertex.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (entry != null) {
                if (entry.vertex == vertex) {
                    return entry;
                }
            }
        }

        return null;
    }

    /**
     * Looks up by path in the map, then in the queue; returns null when neither holds it.
     */
    public synchronized Vertex find(String file) {
        if (file == null || file.isEmpty()) {
            throw new InvalidFilePath();
        }
        for (Map.Entry<String, Vertex> ents : vertexes.entrySet()) {
            String f = ents.getKey();
            Vertex vertex = ents.getValue();

            if (f.equals(file)) {
                return vertex;
            }
        }

        for (VertexEntry entry : pendingVertex) {
            if (entry.file.equals(file)) {
                return entry.vertex;
            }
        }
        return null;
    }

    public synchronized void remove(Vertex vertex) {
        if (contains(vertex)) {
            // Deletion is deferred: the buffers are invalidated and the entry dropped at the next
            // preUpdate.
            deleteVertex.add(find(vertex));
        }
    }

    /**
     * Invalidates the buffers of merged vertices only; pending vertices are dropped without
     * invalidation.
     */
    public void reset() {
        for (Map.Entry<String, Vertex> ents : vertexes.entrySet()) {
            Vertex vertex = ents.getValue();
            if (vertex != null) {
                vertex.invalidateOGLBuffers();
            }
        }
        vertexes.clear();
        deleteVertex.clear();
        pendingVertex.clear();
    }

    /**
     * Empties all three collections without invalidating any buffers.
     */
    public void destroy() {
        vertexes.clear();
        pendingVertex.clear();
        deleteVertex.clear();
    }
}
