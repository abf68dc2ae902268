/*
 * Holds one mesh's geometry as serializable arrays: positions, texture coordinates, normals,
 * triangle indices and optional skinning joints and weights. It turns that data lazily into native
 * buffers, then into staging FloatBuffers, and finally into VBO and VIO GPU objects. update() is
 * polled repeatedly and starts background threads that queue through the VertexLoaderQueue lists,
 * either to build the staging buffers or to free them once the VBOs exist. Four AtomicBoolean
 * flags (scheduleAsynGenerate, blockRender, blockVBO, preparedNIOB) coordinate those threads with
 * the VBO getters. In volatile mode each stage drops its source once the next stage is built. It
 * also offers in-place transforms, triangle lists, a cached bounding box, ray tracing, and script
 * bindings registered by initInterpreteList.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives;

import JAVARuntime.AtomicBoolean;
import JAVARuntime.Point3;

import com.google.gson.annotations.Expose;
import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Controllers.VertexLoaderQueue;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.CD;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.Caller;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.CallerInterface;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.CallerPL;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.SkinnedModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Utils.MeshCache;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Utils.VertexUtils;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Garbageable;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.LaserHit;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.PerfTest;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.Ray;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Transform.Transform;
import com.obdetix.tinyboxing.Engines.Engine.VOS.OffHeap.BufferUtils;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.AABB;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector2;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Graphics.VAOS.VBO;
import com.obdetix.tinyboxing.Engines.Graphics.VAOS.VIO;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.VBIDController;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.VBOController;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.VIOController;
import com.obdetix.tinyboxing.Engines.Native.NativeFloatBuffer;
import com.obdetix.tinyboxing.Engines.Native.NativeIntBuffer;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.Mathf;
import com.obdetix.tinyboxing.Utils.FileGUID;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Overrides destroy, turnVolatile and toJson from Garbageable; destroy frees GPU objects and marks
 * the instance as garbage.
 */
public class Vertex extends Garbageable implements Serializable
{
    /**
     * Positions and normals use three floats per entry, and counts divide array lengths by this,
     * e.g. 9 floats give 3 vertices.
     */
    static final int COORDS_PER_VERTEX = 3;
    /**
     * Three floats of four bytes each; it is only exposed through getVertexStride.
     */
    static final int vertexStride = 12;

    /**
     * Lazily filled by the deprecated list getters from the matching arrays; transient like the
     * other runtime caches.
     */
    private transient ArrayList<com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3> VERTICES_LIST;
    private transient ArrayList<Vector2> TEXCOORD_LIST;
    private transient ArrayList<com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3> NORMALS_LIST;
    private transient ArrayList<com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3> INDICES_LIST;

    private transient ByteBuffer INDICES_BB = null;
    /**
     * Built lazily from VERTICES_ARRAY by getVERTICES; update's rebuild path nulls it so that it
     * is rebuilt from the array.
     */
    public transient NativeFloatBuffer VERTICES = null; // vertices
    public  transient NativeFloatBuffer TEX_COORD = null; // tex-coords
    public  transient NativeFloatBuffer NORMALS = null; // normals
    /**
     * Built lazily from jointsArray and weightsArray by their getters; invalidateBuffers releases
     * them unless dontInvalideBuffers is set.
     */
    private transient FloatBuffer jointsBuffer = null; // joints
    private transient FloatBuffer weightsBuffer = null; // weights

    /**
     * One index object per part of indices, built by getVioArray and destroyed by
     * invalidateOGLBuffers.
     */
    private transient VIO[] vioArray = null;
    /**
     * Created from the staging buffers by the VBO getters. A null value marks a stream as still
     * needing upload, and update's staging and cleanup checks test for it.
     */
    private transient VBO verticesVBO = null;
    private transient VBO normalsVBO = null;
    private transient VBO uvsVBO = null;
    private transient VBO jointsVBO = null;
    private transient VBO weightsVBO = null;

    /**
     * Used as identity sets: each key maps to itself, and addLink refuses a renderer already
     * stored.
     */
    private transient HashMap<ModelRenderer, ModelRenderer> modelRenderesLink = new HashMap<>();
    private transient HashMap<SkinnedModelRenderer, SkinnedModelRenderer> skinnedmodelRenderesLink = new HashMap<>();

    /**
     * Once turnVolatile sets this, each stage discards its source after building the next, e.g.
     * VERTICES_ARRAY after the native buffer exists. No shown code sets it back to false.
     */
    private transient boolean volatileVertex = false;
    /**
     * When true, invalidateBuffers keeps the joints, weights and index-part buffers and releases
     * only INDICES_BB.
     */
    public transient boolean dontInvalideBuffers = false;

    /**
     * True while a full rebuild thread runs; update will not start another rebuild until that
     * thread clears it.
     */
    public AtomicBoolean blockRender = new AtomicBoolean(false);
    /**
     * While true, the position, normal and UV VBO getters spin. It is set by whichever path is
     * building staging buffers, before that path's thread starts.
     */
    public AtomicBoolean blockVBO = new AtomicBoolean(false);
    /**
     * Request flag raised by invalidateAndGenerateAsync and consumed by update.
     */
    public AtomicBoolean scheduleAsynGenerate = new AtomicBoolean(false);
    /**
     * Set true at the end of generateNIOBuffers. update frees the staging buffers only when it is
     * true and all three VBOs exist.
     */
    public AtomicBoolean preparedNIOB = new AtomicBoolean(false);

    /**
     * Staging buffers passed to VBOController.createVBO. update's cleanup thread frees them once
     * the VBOs exist.
     */
    private FloatBuffer verticesNIOB = null;
    private FloatBuffer uvNIOB = null;
    private FloatBuffer normalsNIOB = null;

    /**
     * Holds the lists built by getTriangleList and getTriangleArrayList; a cached list is reused
     * only when it is non-empty.
     */
    private transient MeshCache triangleListCache = new MeshCache();

    /**
     * Script-side wrapper, created on first call to toJAVARuntime and reused afterwards.
     */
    JAVARuntime.Vertex run;

    // Keep our floats
    @Expose
    private float[] VERTICES_ARRAY;
    /**
     * Two floats per vertex, so UVS_COUNT is length / 2, e.g. 16 floats give 8 UVs.
     */
    @Expose
    private float[] TEX_COORD_ARRAY;
    @Expose
    private float[] NORMALS_ARRAY;
    /**
     * Three vertex indices per triangle, each an index of a vertex rather than a float offset;
     * TRIANGLE_COUNT is length / 3.
     */
    @Expose
    private int[] INDICES_ARRAY;

    /**
     * Derived from array or buffer lengths by the constructor and setters. These public fields are
     * also written directly by the script bindings and the JavaList setters.
     */
    @Expose
    public int VERTICES_COUNT;
    @Expose
    public int TRIANGLE_COUNT;
    @Expose
    public int NORMALS_COUNT;
    @Expose
    public int UVS_COUNT;

    /**
     * Split form of the index data. It is volatile, so a rebuild thread reads the whole
     * replacement object that setIndices publishes.
     */
    @Expose
    private volatile Indices indices;
    /**
     * Skinning data stored and returned as given; the joint and weight arrays feed the lazily
     * built skinning buffers.
     */
    @Expose
    private float[] bindShapeMatrix;
    @Expose
    private int[] jointsArray;
    @Expose
    private float[] weightsArray;


    /**
     * Cached box; null means getBoundingBox must compute it, and recalculateBoundingBox resets it
     * to null.
     */
    @Expose
    private AABB boundingBox;
    /**
     * Meaningful only while boundingSizeCalculated is true.
     */
    @Expose
    private float boundingSize;
    @Expose
    private boolean boundingSizeCalculated;

    @Expose
    public FileGUID fg;

    /**
     * Leaves every array null and every count zero; the script constructor Vertex() uses it.
     */
    public Vertex()
    {
    }

    /**
     * Keeps the four arrays by reference without copying, and all four must be non-null because
     * their lengths are read. For example, 24 position floats, 36 indices and 16 UV floats give 8
     * vertices, 12 triangles and 8 UVs.
     */
    public Vertex(float[] VERTICES, float[] TEX_COORD, float[] NORMALS, int[] INDICES)
    {
        VERTICES_ARRAY = VERTICES;
        TEX_COORD_ARRAY = TEX_COORD;
        NORMALS_ARRAY = NORMALS;
        INDICES_ARRAY = INDICES;
        VERTICES_COUNT = (VERTICES.length / COORDS_PER_VERTEX);
        TRIANGLE_COUNT = (INDICES.length / 3);
        NORMALS_COUNT = (NORMALS.length / COORDS_PER_VERTEX);
        UVS_COUNT = (TEX_COORD.length / 2);
        // Splits the indices into parts right away, so the index buffers are ready without a later
        // split.
        indices = new Indices();
        indices.split(INDICES);
    }

    /**
     * Called repeatedly; takes one of two worker-thread paths, then possibly a cleanup path. A
     * pending invalidateAndGenerateAsync() request rebuilds everything. Otherwise, missing upload
     * data is staged. The request flag is cleared when its rebuild starts, so each request starts
     * at most one rebuild, and one made while a rebuild runs waits for it to end.
     */
    public void update()
    {
        // When a rebuild is already running, blockRender is true and the request stays raised, so
        // a later update call picks it up.
        if (scheduleAsynGenerate.get()) {
            if (!blockRender.get())
            {
                // The flag is cleared before the thread starts, so the next update call cannot
                // start a second rebuild for the same request.
                scheduleAsynGenerate.set(false);
                blockRender.set(true);
                // On the GL thread: the old GPU objects go, and the native buffers are rebuilt
                // from the arrays; the VBO getters wait for the new staging.
                preparedNIOB.set(false);
                blockVBO.set(true);
                invalidateOGLBuffers();
                // Each native buffer is dropped only when there is an array to rebuild it from. In
                // volatile mode, where the array was discarded, the existing native buffer is kept
                // and reused.
                if (VERTICES_ARRAY != null) VERTICES = null;
                if (NORMALS_ARRAY != null) NORMALS = null;
                if (TEX_COORD_ARRAY != null) TEX_COORD = null;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Wait until this vertex is at the head of the generation queue
                        if (!VertexLoaderQueue.toGenerateBuffersList.isEmpty())
                        {
                            // With a non-empty queue, the vertex appends itself and polls every
                            // LOAD_DELAY until it reaches index 0. The loop also exits if
                            // something else removes it from the list.
                            VertexLoaderQueue.toGenerateBuffersList.add(Vertex.this);
                            try
                            {
                                while (VertexLoaderQueue.toGenerateBuffersList.contains(Vertex.this) && VertexLoaderQueue.toGenerateBuffersList.get(0) != Vertex.this)
                                {
                                    try {
                                        Thread.sleep(VertexLoaderQueue.LOAD_DELAY);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // With an empty queue the vertex adds itself and proceeds at once, so
                            // the list still shows it as busy to later arrivals.
                            VertexLoaderQueue.toGenerateBuffersList.add(Vertex.this);
                        }

                        Vertex.this.preparedNIOB.set(false);
                        Vertex.this.blockVBO.set(true);

                        // Frees the skinning and index buffers, rebuilds the native buffers from
                        // the arrays, copies them into new staging buffers, and marks the bounding
                        // box stale so its next read recomputes it.
                        invalidateBuffers();
                        getVERTICES();
                        getNORMALS();
                        getTEX_COORD();
                        generateNIOBuffers();
                        recalculateBoundingBox();

                        // Releasing both flags lets rendering and the VBO getters proceed, and
                        // removing itself from the queue lets the next waiter go.
                        Vertex.this.blockRender.set(false);
                        Vertex.this.blockVBO.set(false);
                        VertexLoaderQueue.toGenerateBuffersList.remove(Vertex.this);
                    }
                }).start();
            }
        }
        else if (((verticesVBO == null && verticesNIOB == null) || (uvsVBO == null && uvNIOB == null) || (normalsVBO == null && normalsNIOB == null)) && !blockVBO.get()) {
            // blockVBO is set before the thread starts, so the next update call sees it and does
            // not start a second staging thread.
            blockVBO.set(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!VertexLoaderQueue.toGenerateNIOBList.isEmpty())
                    {
                        VertexLoaderQueue.toGenerateNIOBList.add(Vertex.this);
                        while (VertexLoaderQueue.toGenerateNIOBList.contains(Vertex.this) && VertexLoaderQueue.toGenerateNIOBList.get(0) != Vertex.this)
                        {
                            try {
                                Thread.sleep(VertexLoaderQueue.LOAD_DELAY);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        VertexLoaderQueue.toGenerateNIOBList.add(Vertex.this);
                    }

                    Vertex.this.preparedNIOB.set(false);
                    // Builds staging buffers only; the VBOs are created later by the getters,
                    // which stop spinning once blockVBO is cleared just below.
                    generateNIOBuffers();
                    blockVBO.set(false);
                    VertexLoaderQueue.toGenerateNIOBList.remove(Vertex.this);
                }
            }).start();
        }

        // Once all VBOs exist, the intermediate NIO buffers are no longer needed
        if (preparedNIOB.get() && verticesVBO != null && normalsVBO != null && uvsVBO != null && (verticesNIOB != null || normalsNIOB != null || uvNIOB != null))
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!VertexLoaderQueue.toClearList.isEmpty())
                    {
                        VertexLoaderQueue.toClearList.add(Vertex.this);
                        while (VertexLoaderQueue.toClearList.contains(Vertex.this) && VertexLoaderQueue.toClearList.get(0) != Vertex.this)
                        {
                            try {
                                Thread.sleep(VertexLoaderQueue.LOAD_DELAY);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        VertexLoaderQueue.toClearList.add(Vertex.this);
                    }

                    if (verticesNIOB != null)
                    {
                        // FloatBuffer.clear only resets position and limit; dropping the reference
                        // is what lets the buffer be reclaimed.
                        verticesNIOB.clear();
                        verticesNIOB = null;
                    }
                    if (normalsNIOB != null)
                    {
                        normalsNIOB.clear();
                        normalsNIOB = null;
                    }
                    if (uvNIOB != null)
                    {
                        uvNIOB.clear();
                        uvNIOB = null;
                    }
                    VertexLoaderQueue.toClearList.remove(Vertex.this);
                }
            }).start();
        }
    }

    /**
     * For each stream, obtains the native buffer through its getter (which builds it from the
     * array if needed) and converts it into a new staging FloatBuffer. preparedNIOB is set at the
     * end even if some streams had no data.
     */
    public void generateNIOBuffers()
    {
        if (getVERTICES() != null)
        {
            if (verticesNIOB != null)
            {
                // The previous staging buffer is cleared before being replaced, so two rebuilds in
                // a row never keep both.
                verticesNIOB.clear();
            }
            verticesNIOB = VERTICES.toFloatBuffer();
            // In volatile mode the native buffer is dropped too; the getter has already dropped
            // the array, so only the staging buffer remains.
            if (volatileVertex)
            {
                VERTICES = null;
            }
        }

        if (getTEX_COORD() != null)
        {
            if (uvNIOB != null)
            {
                uvNIOB.clear();
            }
            uvNIOB = TEX_COORD.toFloatBuffer();
            if (volatileVertex)
            {
                TEX_COORD = null;
            }
        }

        if (getNORMALS() != null)
        {
            if (normalsNIOB != null)
            {
                normalsNIOB.clear();
            }
            normalsNIOB = NORMALS.toFloatBuffer();
            if (volatileVertex)
            {
                NORMALS = null;
            }
        }
        preparedNIOB.set(true);
    }

    /**
     * Releases CPU-side buffers only: joints, weights and the index parts (unless
     * dontInvalideBuffers is set), and INDICES_BB in every case. GPU objects are handled by
     * invalidateOGLBuffers.
     */
    public void invalidateBuffers()
    {
        if (!dontInvalideBuffers)
        {
            if (jointsBuffer != null)
            {
                jointsBuffer.clear();
            }
            jointsBuffer = null;
            if (weightsBuffer != null)
            {
                weightsBuffer.clear();
            }
            weightsBuffer = null;

            if (indices != null)
            {
                indices.invalidateBuffers();
            }
        }

        if (INDICES_BB != null)
        {
            INDICES_BB.clear();
        }
        INDICES_BB = null;
    }

    @Deprecated
    public void invalidateOGLVerticeVBO()
    {
        if (verticesVBO != null)
        {
            verticesVBO.destroy();
        }
        verticesVBO = null;
    }

    @Deprecated
    public void invalidateOGLNormalVBO()
    {
        if (normalsVBO != null)
        {
            normalsVBO.destroy();
        }
        normalsVBO = null;
    }

    /**
     * Destroys every GPU object and nulls each reference so the getters create new ones lazily.
     * Calling it again finds only nulls and does nothing.
     */
    public void invalidateOGLBuffers()
    {
        if (vioArray != null)
        {
            for (VIO vio : vioArray) {
                if (vio != null) {
                    vio.destroy();
                }
            }
        }

        vioArray = null;

        if (verticesVBO != null)
        {
            verticesVBO.destroy();
        }
        verticesVBO = null;

        if (normalsVBO != null)
        {
            normalsVBO.destroy();
        }
        normalsVBO = null;

        if (uvsVBO != null)
        {
            uvsVBO.destroy();
        }
        uvsVBO = null;

        if (jointsVBO != null)
        {
            jointsVBO.destroy();
        }
        jointsVBO = null;

        if (weightsVBO != null)
        {
            weightsVBO.destroy();
        }
        weightsVBO = null;
    }

    /**
     * Only raises the request flag; the work happens on the next update call, and repeated calls
     * before then collapse into one request.
     */
    public void invalidateAndGenerateAsync()
    {
        if (!scheduleAsynGenerate.get())
        {
            scheduleAsynGenerate.set(true);
        }
    }

    //region SETTERS
    public void setVERTICES_ARRAY(float[] VERTICES_ARRAY) {
        this.VERTICES_ARRAY = VERTICES_ARRAY;
        VERTICES_COUNT = VERTICES_ARRAY != null ? (VERTICES_ARRAY.length / COORDS_PER_VERTEX) : 0;
    }

    public void setTEX_COORD_ARRAY(float[] TEX_COORD_ARRAY) {
        this.TEX_COORD_ARRAY = TEX_COORD_ARRAY;
        UVS_COUNT = TEX_COORD_ARRAY != null ? (TEX_COORD_ARRAY.length / 2) : 0;
    }

    public void setNORMALS_ARRAY(float[] NORMALS_ARRAY) {
        this.NORMALS_ARRAY = NORMALS_ARRAY;
        NORMALS_COUNT = NORMALS_ARRAY != null ? (NORMALS_ARRAY.length / COORDS_PER_VERTEX) : 0;
    }

    /**
     * Stores a fresh Indices rather than null, so getNativeIndices and getVioArray still see an
     * object.
     */
    public void setIndicesNull()
    {
        INDICES_ARRAY = null;
        indices = new Indices();
        TRIANGLE_COUNT = 0;
    }

    public void setIndices(int[] _indices)
    {
        INDICES_ARRAY = _indices;
        // Split before it is set, so a rebuild thread never walks parts while they are added.
        Indices split = new Indices();
        split.split(_indices);
        indices = split;
        // For example, 6 indices give TRIANGLE_COUNT 2.
        TRIANGLE_COUNT = ((_indices.length) / 3);
    }


    @Deprecated
    public void setIndices(IntBuffer _indices)
    {
        indices = new Indices();
        indices.split(BufferUtils.createNativeIntBuffer(_indices));
        TRIANGLE_COUNT = ((_indices.capacity()) / 3);
    }

    /**
     * Splits the given buffer directly; INDICES_ARRAY is not updated.
     */
    public void setIndices(NativeIntBuffer _indices)
    {
        indices = new Indices();
        indices.split(_indices);
        TRIANGLE_COUNT = ((_indices.capacity()) / 3);
    }

    /**
     * Takes an already split Indices together with its array. TRIANGLE_COUNT is not touched here,
     * so the caller keeps it consistent.
     */
    public void setIndices(Indices indices, int[] INDICES_ARRAY)
    {
        this.indices = indices;
        this.INDICES_ARRAY = INDICES_ARRAY;
    }

    /**
     * Stores only the array; indices and TRIANGLE_COUNT are not touched.
     */
    public void setIndicesPending(int[] _indices)
    {
        this.INDICES_ARRAY = _indices;
    }
    //endregion

    @Deprecated
    public void setVERTICES(FloatBuffer vertices) {
        // Copies the FloatBuffer into a native buffer; the count comes from capacity, e.g. 30
        // floats give 10 vertices.
        VERTICES = BufferUtils.createNativeFloatBuffer(vertices);
        VERTICES_COUNT = (vertices.capacity() / COORDS_PER_VERTEX);
    }

    /**
     * Keeps the buffer by reference; VERTICES_ARRAY is not updated, so the two can differ.
     */
    public void setVERTICES(NativeFloatBuffer vertices) {
        VERTICES = vertices;
        VERTICES_COUNT = (vertices.capacity() / COORDS_PER_VERTEX);
    }

    @Deprecated
    public void setTEX_COORD(FloatBuffer texCoords) {
        TEX_COORD = BufferUtils.createNativeFloatBuffer(texCoords);
        UVS_COUNT = (texCoords.capacity() / 2);
    }

    /**
     * Keeps the buffer by reference; the count is capacity / 2, and TEX_COORD_ARRAY is not
     * updated.
     */
    public void setTEX_COORD(NativeFloatBuffer texCoords) {
        TEX_COORD = texCoords;
        UVS_COUNT = (texCoords.capacity() / 2);
    }

    @Deprecated
    public void setNORMALS(FloatBuffer normals) {
        NORMALS = BufferUtils.createNativeFloatBuffer(normals);
        NORMALS_COUNT = (normals.capacity() / COORDS_PER_VERTEX);
    }

    /**
     * Keeps the buffer by reference; the count is capacity / 3, and NORMALS_ARRAY is not updated.
     */
    public void setNORMALS(NativeFloatBuffer normals) {
        NORMALS = normals;
        NORMALS_COUNT = (normals.capacity() / COORDS_PER_VERTEX);
    }



    //region ESSENTIALS
    public void translate(com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3 vector3) {
        int xyz = 0;
        float[] scalledArray = new float[VERTICES_ARRAY.length];
        for (int i = 0; i < VERTICES_ARRAY.length; i++) {
            if (xyz == 0) {
                scalledArray[i] = (VERTICES_ARRAY[i] + vector3.x);
            } else if (xyz == 1) {
                scalledArray[i] = (VERTICES_ARRAY[i] + vector3.y);
            } else if (xyz == 2) {
                scalledArray[i] = (VERTICES_ARRAY[i] + vector3.z);
            }
            xyz++;
            if (xyz > 2) {
                xyz = 0;
            }
        }
        VERTICES_ARRAY = scalledArray;
        // Destroys the GPU objects so the changed positions are uploaded again when the getters
        // next build VBOs.
        invalidateOGLBuffers();
    }

    /**
     * Multiplies every coordinate by one factor, e.g. 2 turns (1,2,3) into (2,4,6).
     */
    public void scale(float factor) {
        float[] scalledArray = new float[VERTICES_ARRAY.length];
        for (int i = 0; i < VERTICES_ARRAY.length; i++) {
            scalledArray[i] = VERTICES_ARRAY[i] * factor;
        }
        VERTICES_ARRAY = scalledArray;
        invalidateOGLBuffers();
    }

    /**
     * Scales each axis separately, e.g. (2,1,1) doubles only x, using the same 0, 1, 2 component
     * cycle as translate.
     */
    public void scale(com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3 vector3) {
        int xyz = 0;
        float[] scalledArray = new float[VERTICES_ARRAY.length];
        for (int i = 0; i < VERTICES_ARRAY.length; i++) {
            if (xyz == 0) {
                scalledArray[i] = (VERTICES_ARRAY[i] * vector3.x);
            } else if (xyz == 1) {
                scalledArray[i] = (VERTICES_ARRAY[i] * vector3.y);
            } else if (xyz == 2) {
                scalledArray[i] = (VERTICES_ARRAY[i] * vector3.z);
            }
            xyz++;
            if (xyz > 2) {
                xyz = 0;
            }
        }
        VERTICES_ARRAY = scalledArray;
        invalidateOGLBuffers();
    }

    @Deprecated
    public NativeFloatBuffer getCollisionVerticesFB(float[] matrix)
    {
        if (VERTICES != null) {

            NativeFloatBuffer byteBuffer = BufferUtils.createNativeFloatBuffer(VERTICES.capacity() * 4);
            byteBuffer.position(0);
            Matrix4f m4f = new Matrix4f(matrix);
            Vector3f v3f = new Vector3f();
            // The loop header adds 1 and the two extra increments add 2 more, so i advances one
            // vertex (three floats) per pass.
            for (int i = 0; i < VERTICES.capacity(); i++) {
                v3f.x = (VERTICES.get(i));
                v3f.y = (VERTICES.get(i+1));
                v3f.z = (VERTICES.get(i+2));
                // Passing v3f as the store target makes the multiply write into it instead of
                // allocating a new vector.
                v3f = m4f.mult(v3f, v3f);
                byteBuffer.put(v3f.x);
                byteBuffer.put(v3f.y);
                byteBuffer.put(v3f.z);
                i++;
                i++;
            }
            return byteBuffer;
        }
        else if (VERTICES_ARRAY != null)
        {
            float[] scalledArray = new float[VERTICES_ARRAY.length];
            Matrix4f m4f = new Matrix4f(matrix);
            Vector3f v3f = new Vector3f();
            for (int i = 0; i < VERTICES_ARRAY.length; i++) {
                v3f.x = (VERTICES_ARRAY[i]);
                v3f.y = (VERTICES_ARRAY[i+1]);
                v3f.z = (VERTICES_ARRAY[i+2]);
                v3f = m4f.mult(v3f);
                scalledArray[i] = (v3f.x);
                scalledArray[i+1] = (v3f.y);
                scalledArray[i+2] = (v3f.z);
                i++;
                i++;
            }
            NativeFloatBuffer byteBuffer = BufferUtils.createNativeFloatBuffer(scalledArray);
            scalledArray = null;
            return byteBuffer;
        }
        else
        {
            throw new RuntimeException("Ops!");
        }
    }
    //endregion

    public NativeIntBuffer getNativeIndices()
    {
        if (indices != null) {
            if (!getIndices().isValideCHunkSize() && getINDICES_ARRAY() != null)
            {
                indices.invalidateBuffers();
                indices.split(getINDICES_ARRAY());
            }
            if (!indices.getParts().isEmpty()) {
                try
                {
                    Part part = indices.getParts().get(0);
                    if (part != null)
                    {
                        return part.getIntBuffer();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    // Vertices
    public NativeFloatBuffer getVERTICES()
    {
        if (VERTICES == null) {
            if (VERTICES_ARRAY != null) {
                VERTICES = BufferUtils.createNativeFloatBuffer(VERTICES_ARRAY);
                // In volatile mode the array is discarded after copying, while VERTICES_COUNT
                // keeps its value.
                if (volatileVertex && VERTICES_ARRAY != null)
                {
                    VERTICES_COUNT = getVERTICES_COUNT();
                    VERTICES_ARRAY = null;
                }
            }
        }
        if (VERTICES != null) VERTICES.position(0);
        return VERTICES;
    }

    // Texture
    public NativeFloatBuffer getTEX_COORD() {
        if (TEX_COORD == null) {
            if (TEX_COORD_ARRAY != null) {
                TEX_COORD = BufferUtils.createNativeFloatBuffer(TEX_COORD_ARRAY);
                if (volatileVertex && TEX_COORD_ARRAY != null)
                {
                    TEX_COORD_ARRAY = null;
                }
            }
        }
        if (TEX_COORD != null) TEX_COORD.position(0);
        return TEX_COORD;
    }

    // Normals
    public NativeFloatBuffer getNORMALS() {
        if (NORMALS == null) {
            if (NORMALS_ARRAY != null) {
                NORMALS = BufferUtils.createNativeFloatBuffer(NORMALS_ARRAY);
                if (volatileVertex && NORMALS_ARRAY != null)
                {
                    NORMALS_ARRAY = null;
                }
            }
        }
        if (NORMALS != null) NORMALS.position(0);
        return NORMALS;
    }

    public Indices getIndices() {
        return indices;
    }

    public float[] getVERTICES_ARRAY() {
        return VERTICES_ARRAY;
    }

    public float[] getTEX_COORD_ARRAY() {
        return TEX_COORD_ARRAY;
    }

    public float[] getNORMALS_ARRAY() {
        return NORMALS_ARRAY;
    }


    public int[] getINDICES_ARRAY() {
        return INDICES_ARRAY;
    }


    /**
     * Always true in this class.
     */
    public boolean useVBOs() {
        return true;
    }

    public int getVERTICES_COUNT() {
        return VERTICES_COUNT;
    }

    public int getTRIANGLE_COUNT() {
        return TRIANGLE_COUNT;
    }


    @Deprecated
    public ArrayList<Vector3> getVERTICES_LIST() {
        if (VERTICES_LIST == null) {
            VERTICES_LIST = Mathf.ConvertToVector3Array(VERTICES_ARRAY);
        }
        return VERTICES_LIST;
    }

    @Deprecated
    public ArrayList<Vector3> getINDICES_LIST() {
        if (INDICES_LIST == null) {
            INDICES_LIST = Mathf.ConvertToVector3Array(INDICES_ARRAY);
        }
        return INDICES_LIST;
    }

    @Deprecated
    public ArrayList<Vector3> getNORMALS_LIST() {
        if (NORMALS_LIST == null) {
            NORMALS_LIST = Mathf.ConvertToVector3Array(NORMALS_ARRAY);
        }
        return NORMALS_LIST;
    }

    @Deprecated
    public ArrayList<Vector2> getTEXCOORD_LIST() {
        if (TEXCOORD_LIST == null) {
            TEXCOORD_LIST = Mathf.ConvertToVector2Array(TEX_COORD_ARRAY);
        }
        return TEXCOORD_LIST;
    }

    /**
     * Builds one Triangle per three indices from cloned positions. Triangle k takes the k-th entry
     * of NORMALS_ARRAY, so normals are indexed per triangle, not per vertex. An empty result is
     * rebuilt on every call because only non-empty caches are reused.
     */
    public List<Triangle> getTriangleList() {
        if (this.triangleListCache.TRIANGLE_LIST != null && this.triangleListCache.TRIANGLE_LIST != null && this.triangleListCache.TRIANGLE_LIST.size() > 0) {
            return this.triangleListCache.TRIANGLE_LIST;
        } else {
            List<Triangle> list = new LinkedList<>();
            int[] triangles_indice = this.INDICES_ARRAY;
            List<Vector3> verticesV = this.getVERTICES_LIST();
            List<com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3> normals = Mathf.ConvertToVector3Array(this.NORMALS_ARRAY);
            if (triangles_indice != null && verticesV != null) {
                int normalIndex = 0;

                for(int x = 0; x < triangles_indice.length; x += 3) {
                    // Only the first index of a triple is range-checked. A skipped triangle does
                    // not advance normalIndex, so the next triangle takes the normal the skipped
                    // one would have used.
                    if (triangles_indice.length > x && verticesV.size() > triangles_indice[x]) {
                        com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3 normal = null;
                        if (normals != null && normals.size() > normalIndex) {
                            normal = normals.get(normalIndex);
                        }

                        com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3 v0 = verticesV.get(triangles_indice[x]).clone();
                        com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3 v1 = verticesV.get(triangles_indice[x + 1]).clone();
                        com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3 v2 = verticesV.get(triangles_indice[x + 2]).clone();
                        // Without a normal, the first vertex's position is copied in; (0,1,0) is
                        // used only when that position is null.
                        if (normal == null) {
                            if (v0 != null) {
                                normal = v0.clone();
                            } else {
                                normal = new com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3(0.0F, 1.0F, 0.0F);
                            }
                        }

                        Triangle triangle = new Triangle(v0, v1, v2, normal);
                        list.add(triangle);
                        ++normalIndex;
                    }
                }

                this.triangleListCache.TRIANGLE_LIST = list;
            } else {
                Core.console.LogError("COULD NOT GENERATE TRIANGLES LIST");
            }

            return list;
        }
    }

    /**
     * Exposes each index triple as a float vector for scripts, e.g. [0,1,2,2,1,3] gives (0,1,2)
     * and (2,1,3).
     */
    public ArrayList<JAVARuntime.Vector3> getTriangleJavaList() {
        ArrayList<JAVARuntime.Vector3> list = new ArrayList<>();
        int[] triangles_indice = this.INDICES_ARRAY;
        if (triangles_indice != null) {
            for(int x = 0; x < triangles_indice.length; x += 3) {
                list.add(new JAVARuntime.Vector3(triangles_indice[x], triangles_indice[x + 1], triangles_indice[x + 2]));
            }
        } else {
            Core.console.LogError("COULD NOT GENERATE TRIANGLES LIST");
        }

        return list;
    }

    /**
     * Groups the normals array into xyz vectors; each call builds a new list.
     */
    public ArrayList<JAVARuntime.Vector3> getNormalsJavaList() {
        ArrayList<JAVARuntime.Vector3> list = new ArrayList<>();
        float[] normals = this.NORMALS_ARRAY;

        if (normals != null) {
            for(int x = 0; x < normals.length; x += 3) {
                list.add(new JAVARuntime.Vector3(normals[x], normals[x + 1], normals[x + 2]));
            }
        } else {
            Core.console.LogError("COULD NOT GENERATE TRIANGLES LIST");
        }

        return list;
    }

    /**
     * Groups the UV array into xy pairs, e.g. [0,0,1,0] gives (0,0) and (1,0).
     */
    public ArrayList<JAVARuntime.Vector2> getUvsJavaList() {
        ArrayList<JAVARuntime.Vector2> list = new ArrayList<>();

        if (TEX_COORD_ARRAY != null) {
            for(int x = 0; x < TEX_COORD_ARRAY.length; x += 2) {
                list.add(new JAVARuntime.Vector2(TEX_COORD_ARRAY[x], TEX_COORD_ARRAY[x + 1]));
            }
        } else {
            Core.console.LogError("COULD NOT GENERATE TRIANGLES LIST");
        }

        return list;
    }

    /**
     * Like getTriangleList, but it requires normals and takes each triangle's normal directly
     * without a fallback. Triangles stop being added once the normals run out, e.g. 4 triangles
     * with 3 normals yield 3.
     */
    public ArrayList<Triangle> getTriangleArrayList()
    {
        if (this.triangleListCache.TRIANGLE_ARRAYLIST != null && this.triangleListCache.TRIANGLE_ARRAYLIST != null && this.triangleListCache.TRIANGLE_ARRAYLIST.size() > 0) {
            return this.triangleListCache.TRIANGLE_ARRAYLIST;
        } else {
            ArrayList<Triangle> list = new ArrayList<>();
            int[] triangles_indice = this.INDICES_ARRAY;
            List<Vector3> verticesV = this.getVERTICES_LIST();
            List<com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3> normals = Mathf.ConvertToVector3Array(this.NORMALS_ARRAY);
            if (triangles_indice != null && verticesV != null && normals != null) {
                int normalIndex = 0;

                for(int x = 0; x < triangles_indice.length; x += 3) {
                    if (triangles_indice.length > x && verticesV.size() > triangles_indice[x] && normals.size() > normalIndex) {
                        com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3 v0 = verticesV.get(triangles_indice[x]).clone();
                        com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3 v1 = verticesV.get(triangles_indice[x + 1]).clone();
                        com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3 v2 = verticesV.get(triangles_indice[x + 2]).clone();
                        Triangle triangle = new Triangle(v0, v1, v2, normals.get(normalIndex));
                        list.add(triangle);
                        ++normalIndex;
                    }
                }

                this.triangleListCache.TRIANGLE_ARRAYLIST = list;
            } else {
                Core.console.LogError("COULD NOT GENERATE TRIANGLES LIST");
            }

            return list;
        }
    }

    /**
     * Starts from a placeholder box of ±999999, then lets VertexUtils fill it from the native
     * buffer, or from the array when there is no native buffer. If neither exists or the
     * calculation throws, the placeholder is cached and returned.
     */
    public AABB getBoundingBox() {
        if (boundingBox == null) {
            boundingBox = new AABB(-999999.0f, -999999.0f, -999999.0f, 999999.0f, 999999.0f, 999999.0f);
            try {
                if (VERTICES != null) {
                    VertexUtils.calculateBoundingBox(VERTICES, boundingBox);
                } else if (getVERTICES_ARRAY() != null) {
                    VertexUtils.calculateBoundingBox(getVERTICES_ARRAY(), boundingBox);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return boundingBox;
    }

    /**
     * Caches the larger of lengthMax and lengthMin. If anything throws, the flag stays false and
     * the next call tries again.
     */
    public float getBoundingSize() {
        try {
            if (!boundingSizeCalculated) {
                getBoundingBox();
                boundingSize = Mathf.maxFromTwo(boundingBox.lengthMax(), boundingBox.lengthMin());
                boundingSizeCalculated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return boundingSize;
    }

    /**
     * Only marks the data stale; the next getBoundingBox or getBoundingSize call recomputes it.
     */
    public void recalculateBoundingBox() {
        boundingBox = null;
        boundingSizeCalculated = false;
    }

    public VBO getVertextVBO(VBIDController vboid, VBOController vboController) {
        // Busy-wait while the buffers are being regenerated on another thread
        while (blockVBO.get())
        {
        }

        // Created once from the staging buffer; it returns null until a worker has produced
        // verticesNIOB.
        if (verticesVBO == null)
        {
            // Reading the field once into a local means a cleanup thread nulling it cannot break
            // the path between the null check and createVBO.
            FloatBuffer verticesNIOB = this.verticesNIOB;
            if (verticesNIOB != null)
            {
                verticesVBO = vboController.createVBO(vboid, verticesNIOB);
                if (volatileVertex)
                {
                    VERTICES_ARRAY = null;
                }
            }
        }
        return verticesVBO;
    }

    /**
     * Same wait, single read and one-time creation as getVertextVBO, for normals.
     */
    public VBO getNormalsVBO(VBIDController vboid, VBOController vboController) {
        while (blockVBO.get())
        {
        }

        if (normalsVBO == null)
        {
            FloatBuffer normalsNIOB = this.normalsNIOB;
            if (normalsNIOB != null)
            {
                normalsVBO = vboController.createVBO(vboid, normalsNIOB);
                if (volatileVertex)
                {
                    NORMALS_ARRAY = null;
                }
            }
        }
        return normalsVBO;
    }

    /**
     * Same wait, single read and one-time creation as getVertextVBO, for UVs.
     */
    public VBO getUVsVBO(VBIDController vboid, VBOController vboController) {
        while (blockVBO.get())
        {
        }

        if (uvsVBO == null)
        {
            FloatBuffer uvNIOB = this.uvNIOB;
            if (uvNIOB != null)
            {
                uvsVBO = vboController.createVBO(vboid, uvNIOB);
                if (volatileVertex)
                {
                    TEX_COORD_ARRAY = null;
                }
            }
        }
        return uvsVBO;
    }

    /**
     * Creates one VIO per index part, passing that part's triangle count, and only once. Unlike
     * the vertex getters, it does not wait on blockVBO.
     */
    public VIO[] getVioArray(VBIDController vboid, VIOController vioController) {
        if (vioArray == null) {
            if (getIndices() != null) {
                vioArray = new VIO[getIndices().getParts().size()];
                for (int i = 0; i < vioArray.length; i++) {
                    vioArray[i] = vioController.createVIO(vboid, getIndices().getParts().get(i).getIntBuffer(), getIndices().getParts().get(i).triangleCount);
                }
            }
        }
        return vioArray;
    }

    /**
     * Resizes normals to the length of the position array and UVs to two floats per vertex.
     * Existing values are copied and any new slots stay zero; a negative difference truncates.
     */
    public void normalize() {
        if (VERTICES_ARRAY != null) {
            int vertices = VERTICES_ARRAY.length;
            if (NORMALS_ARRAY != null) {
                int normals = NORMALS_ARRAY.length;
                int useDiff = vertices - normals;
                if (useDiff != 0) {
                    // For example, 12 position floats and 6 normal floats give a 12-float normal
                    // array whose last 6 entries are zero.
                    normals = normals + useDiff;
                    float[] newNormals = new float[normals];
                    for (int i = 0; i < newNormals.length; i++) {
                        if (NORMALS_ARRAY.length > i) {
                            newNormals[i] = NORMALS_ARRAY[i];
                        }
                    }
                    setNORMALS_ARRAY(newNormals);
                }
            }

            if (TEX_COORD_ARRAY != null) {
                int uvs = TEX_COORD_ARRAY.length;
                // Compares vertex count with UV count, e.g. 4 vertices against 5 UVs truncates the
                // UVs to 8 floats.
                int useDiff = (vertices / 3) - (uvs / 2);
                if (useDiff != 0) {
                    uvs = (vertices / 3) * 2;
                    float[] newUvs = new float[uvs];
                    for (int i = 0; i < newUvs.length; i++) {
                        if(TEX_COORD_ARRAY.length>i) {
                            newUvs[i] = TEX_COORD_ARRAY[i];
                        }
                    }
                    setTEX_COORD_ARRAY(newUvs);
                }
            }
        }
    }

    /**
     * The identity scan returns early when this exact renderer is already linked; put replaces any
     * key that is equal by equals.
     */
    public void addLink(ModelRenderer modelRenderer) {
        for (Map.Entry<ModelRenderer, ModelRenderer> entry : modelRenderesLink.entrySet()) {
            ModelRenderer linked = entry.getValue();
            if(linked == modelRenderer) {
                return;
            }
        }
        modelRenderesLink.put(modelRenderer, modelRenderer);
    }

    public void removeLink(ModelRenderer modelRenderer) {
        modelRenderesLink.remove(modelRenderer);
    }

    public void addLink(SkinnedModelRenderer modelRenderer) {
        for (Map.Entry<SkinnedModelRenderer, SkinnedModelRenderer> entry : skinnedmodelRenderesLink.entrySet()) {
            SkinnedModelRenderer linked = entry.getValue();
            if(linked == modelRenderer) {
                return;
            }
        }
        skinnedmodelRenderesLink.put(modelRenderer, modelRenderer);
    }

    public void removeLink(SkinnedModelRenderer modelRenderer) {
        skinnedmodelRenderesLink.remove(modelRenderer);
    }

    /**
     * Returns the live map, so changes made by callers alter the links.
     */
    public HashMap<ModelRenderer, ModelRenderer> getModelRenderesLink() {
        return modelRenderesLink;
    }

    public HashMap<SkinnedModelRenderer, SkinnedModelRenderer> getSkinnedmodelRenderesLink() {
        return skinnedmodelRenderesLink;
    }

    /**
     * For each index triple, reads three positions, transforms them to world space with the
     * transform's global matrix, builds the face normal and runs the ray-triangle test. It keeps
     * the normal of the closest hit, then returns a LaserHit at the nearest distance or null when
     * nothing is hit.
     */
    public LaserHit traceRay(Transform transform, Ray transformedRay) {

        NativeFloatBuffer vertices = getVERTICES();
        NativeIntBuffer indexBuffer = getNativeIndices();
        Matrix4f globalMatrix = new Matrix4f(transform.getMatrixPack().getGlobalMatrix());
        Vector3f v0 = new Vector3f();
        Vector3f v1 = new Vector3f();
        Vector3f v2 = new Vector3f();

        Point3 indices = new Point3();
        Vector3 normal = new Vector3();
        Triangle tri = new Triangle();
        Vector3 hitNormal = null;

        List<Float> hitDistances = new LinkedList<>();

        // The triple increment steps one triangle per pass, e.g. x = 0, 3, 6.
        for(int x = 0; x < indexBuffer.capacity(); ++x, ++x, ++x) {
            indices.setX(indexBuffer.get(x + 0));
            indices.setY(indexBuffer.get(x + 1));
            indices.setZ(indexBuffer.get(x + 2));

            // A vertex index times three gives its float offset, e.g. index 5 reads floats 15, 16
            // and 17.
            v0.x = vertices.get((indices.getX() * 3));
            v0.y = vertices.get(((indices.getX() * 3) + 1));
            v0.z = vertices.get(((indices.getX() * 3) + 2));

            v1.x = vertices.get((indices.getY() * 3));
            v1.y = vertices.get(((indices.getY() * 3) + 1));
            v1.z = vertices.get(((indices.getY() * 3) + 2));

            v2.x = vertices.get((indices.getZ() * 3));
            v2.y = vertices.get(((indices.getZ() * 3) + 1));
            v2.z = vertices.get(((indices.getZ() * 3) + 2));

            // Multiplies in place, so each vector is reused across triangles without allocation.
            v0 = globalMatrix.mult(v0, v0);
            v1 = globalMatrix.mult(v1, v1);
            v2 = globalMatrix.mult(v2, v2);

            normal = Vector3.triangleNormal(v0, v1, v2);

            tri.v0.set(v0);
            tri.v1.set(v1);
            tri.v2.set(v2);
            tri.normal.set(normal);


            float t = PerfTest.rayTriangleIntersect(transformedRay, tri.v0, tri.v1, tri.v2);

            if (t >= 0.0f) {
                // Negative results mean no hit.
                if (hitDistances.isEmpty() || t < java.util.Collections.min(hitDistances)) hitNormal = normal;
                hitDistances.add(t);
            }
        }
        // -1 marks "no nearest yet", since valid hit distances are never negative.
        float nearest = -1;

        if (!hitDistances.isEmpty())
        {
            // Nearest hit distance
            for (Float distance : hitDistances)
            {
                if (nearest < 0 || distance < nearest) {
                    nearest = distance;
                }
            }
            // A ray distance of zero or less means unlimited range. For example, a range of 10
            // with a nearest hit of 12 returns null.
            if (transformedRay.distance > 0 && nearest > transformedRay.distance)
            {
                return null;
            }
            // Hit point = origin + normalized direction * nearest distance. For example, origin
            // (0,0,0), direction (0,0,2) and nearest 5 give (0,0,5).
            normal = transformedRay.rayDirection.dir.normalize();
            normal = normal.multiply(nearest);
            normal.selfAdd(transformedRay.rayDirection.orig);

            // The nearest distance fills both distance arguments, and the direction is cloned so
            // the ray stays unchanged.
            return new LaserHit(normal, transformedRay.rayDirection.dir.clone(), hitNormal, null, null, nearest, nearest);
        }

        return null;
    }

    public static int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }

    public static int getVertexStride() {
        return vertexStride;
    }

    /**
     * Null stores an empty array. Otherwise each vector is flattened to xyz, e.g. 2 vectors give 6
     * floats; the setter then recomputes VERTICES_COUNT from the length.
     */
    public void setVerticesFromJavaList(List<JAVARuntime.Vector3> verticesV) {
        if (verticesV == null) {
            VERTICES_COUNT = 0;
            setVERTICES_ARRAY(new float[0]);
        } else {
            float[] arr = new float[verticesV.size()*3];
            int step = 0;
            for (JAVARuntime.Vector3 v : verticesV) {
                arr[step] = v.vector3.x;
                step++;
                arr[step] = v.vector3.y;
                step++;
                arr[step] = v.vector3.z;
                step++;
            }
            VERTICES_COUNT = verticesV.size();
            setVERTICES_ARRAY(arr);
        }
    }

    /**
     * Components are cast to int, which truncates toward zero, e.g. (0.9, 1, 2) gives 0, 1, 2.
     * Null stores empty indices and a TRIANGLE_COUNT of 0.
     */
    public void setTrianglesFromJavaList(List<JAVARuntime.Vector3> trianglesV) {
        if (trianglesV == null) {
            TRIANGLE_COUNT = 0;
            setIndices(new int[0]);
        } else {
            int[] arr = new int[trianglesV.size()*3];
            int step = 0;
            for (JAVARuntime.Vector3 v : trianglesV) {
                arr[step] = (int)v.vector3.x;
                step++;
                arr[step] = (int)v.vector3.y;
                step++;
                arr[step] = (int)v.vector3.z;
                step++;
            }
            TRIANGLE_COUNT = trianglesV.size();
            setIndices(arr);
        }
    }

    /**
     * Null stores an empty array, so NORMALS_COUNT becomes 0 rather than the array becoming null.
     */
    public void setNormalsFromJavaList(List<JAVARuntime.Vector3> normalsV) {
        if (normalsV == null) {
            setNORMALS_ARRAY(new float[0]);
        } else {
            float[] arr = new float[normalsV.size()*3];
            int step = 0;
            for (JAVARuntime.Vector3 v : normalsV) {
                arr[step] = v.vector3.x;
                step++;
                arr[step] = v.vector3.y;
                step++;
                arr[step] = v.vector3.z;
                step++;
            }
            setNORMALS_ARRAY(arr);
        }
    }

    /**
     * Flattens each vector to xy; null stores an empty array.
     */
    public void setUVsFromJavaList(List<JAVARuntime.Vector2> uvsV) {
        if (uvsV == null) {
            setTEX_COORD_ARRAY(new float[0]);
        } else {
            float[] arr = new float[uvsV.size()*2];
            int step = 0;
            for (JAVARuntime.Vector2 v : uvsV) {
                arr[step] = v.vector2.x;
                step++;
                arr[step] = v.vector2.y;
                step++;
            }
            setTEX_COORD_ARRAY(arr);
        }
    }

    public float[] getBindShapeMatrix() {
        return bindShapeMatrix;
    }

    public void setBindShapeMatrix(float[] bindShapeMatrix) {
        this.bindShapeMatrix = bindShapeMatrix;
    }

    public int[] getJointsArray() {
        return jointsArray;
    }

    public void setJointsArray(int[] jointsArray) {
        this.jointsArray = jointsArray;
    }

    public float[] getWeightsArray() {
        return weightsArray;
    }

    public void setWeightsArray(float[] weightsArray) {
        this.weightsArray = weightsArray;
    }

    /**
     * Converted from the array once and cached until invalidateBuffers drops it.
     */
    public FloatBuffer getWeightsBuffer() {
        if (weightsBuffer == null)
        {
            if (weightsArray != null)
            {
                weightsBuffer = Mathf.convertFloatArrayToBuffer(weightsArray);
            }
        }
        return weightsBuffer;
    }

    /**
     * Created once from the weights buffer. Unlike the position getters, it does not wait on
     * blockVBO.
     */
    public VBO getWeightsVBO(VBIDController vboid, VBOController vboController)
    {
        if (weightsVBO == null)
        {
            if (getWeightsBuffer() != null)
            {
                weightsVBO = vboController.createVBO(vboid, weightsBuffer);
            }
        }
        return weightsVBO;
    }


    /**
     * Converts the int joint array into a float buffer once and caches it.
     */
    public FloatBuffer getJointsBuffer() {
        if (jointsBuffer == null)
        {
            if (jointsArray != null)
            {
                jointsBuffer = Mathf.convertIntArrayToFloatBuffer(jointsArray);
            }
        }
        return jointsBuffer;
    }

    public VBO getJointsVBO(VBIDController vboid, VBOController vboController)
    {
        if (jointsVBO == null)
        {
            if (getJointsBuffer() != null)
            {
                jointsVBO = vboController.createVBO(vboid, jointsBuffer);
            }
        }
        return jointsVBO;
    }

    @Override
    public String toJson() {
        // Serializes this object with the shared builder from classExporter.
        return Core.classExporter.getBuilder().toJson(this);
    }

    @Override
    public void destroy() {
        // GPU objects are freed first; the arrays are kept, and the object is only marked as
        // garbage.
        invalidateOGLBuffers();
        this.setGarbageValue(true);
    }

    @Override
    public void turnVolatile() {
        // Sets the flag with no way back in this class; later getter and rebuild calls then drop
        // their sources.
        volatileVertex = true;
    }

    public boolean isVolatile() {
        return volatileVertex;
    }

    /**
     * The same wrapper is returned on every later call.
     */
    public JAVARuntime.Vertex toJAVARuntime()
    {
        if (run == null)
        {
            run = new JAVARuntime.Vertex(this);
            return run;
        }
        return run;
    }

    /**
     * Filled by initInterpreteList; constructors is filled by getConstructors.
     */
    public static CD[] dictionary;
    public static List<CD> constructors;

    /**
     * Registers the script methods. Each one checks that the parent variable is a non-null Vertex
     * and returns true on success; otherwise it logs an error and returns false.
     */
    public static void initInterpreteList()
    {
        List<CD> list = new ArrayList<>();

        list.add(new CD(new Caller("setVertices()", new CallerInterface() {
            @Override
            public Variable call(CallerPL callerPL) {
                if (callerPL.getParent() != null)
                {
                    if (callerPL.getParent().vertex != null && callerPL.getParent().type == Variable.Type.Vertex)
                    {
                        if (callerPL.getVariables().get(0) != null && callerPL.getVariables().get(0).type == Variable.Type.List)
                        {
                            // The array is sized for the whole list, but null entries or entries
                            // without a vector are skipped. For example, [a, null, b] gives 9
                            // floats with the last 3 zero.
                            float[] arr = new float[callerPL.getVariables().get(0).getList_value().size()*3];
                            int step = 0;
                            for (Variable val : callerPL.getVariables().get(0).getList_value()) {
                                if (val != null && val.vector3_value != null)
                                {
                                    arr[step] = val.vector3_value.x;
                                    step++;
                                    arr[step] = val.vector3_value.y;
                                    step++;
                                    arr[step] = val.vector3_value.z;
                                    step++;
                                }
                            }
                            callerPL.getParent().vertex.VERTICES_COUNT = callerPL.getVariables().get(0).getList_value().size();
                            callerPL.getParent().vertex.setVERTICES_ARRAY(arr);
                        }
                        else
                        {
                            // A missing or non-list argument clears the positions, so the count
                            // becomes 0.
                            callerPL.getParent().vertex.setVERTICES_ARRAY(null);
                        }
                        return new Variable("", true);
                    }
                    else
                    {
                        Core.console.LogError("NS Error: Calling setVertices() on a null Vertex");
                    }
                }
                else
                {
                    Core.console.LogError("NS Error: Calling setVertices() on a null Vertex");
                }
                return new Variable("", false);
            }
        }, 1, Variable.Type.Boolean)));


        list.add(new CD(new Caller("setTriangles()", new CallerInterface() {
            @Override
            public Variable call(CallerPL callerPL) {
                if (callerPL.getParent() != null)
                {
                    if (callerPL.getParent().vertex != null && callerPL.getParent().type == Variable.Type.Vertex)
                    {
                        if (callerPL.getVariables().get(0) != null && callerPL.getVariables().get(0).type == Variable.Type.List)
                        {
                            int[] arr = new int[callerPL.getVariables().get(0).getList_value().size()*3];
                            int step = 0;
                            for (Variable val : callerPL.getVariables().get(0).getList_value()) {
                                if (val != null && val.vector3_value != null)
                                {
                                    arr[step] = (int)val.vector3_value.x;
                                    step++;
                                    arr[step] = (int)val.vector3_value.y;
                                    step++;
                                    arr[step] = (int)val.vector3_value.z;
                                    step++;
                                }
                            }
                            // The count set here is recomputed by setIndices from the array
                            // length, which is three ints per list entry.
                            callerPL.getParent().vertex.TRIANGLE_COUNT = callerPL.getVariables().get(0).getList_value().size();
                            callerPL.getParent().vertex.setIndices(arr);
                        }
                        else
                        {
                            // A non-list argument clears the indices through setIndicesNull.
                            callerPL.getParent().vertex.setIndicesNull();
                        }
                        return new Variable("", true);
                    }
                    else
                    {
                        Core.console.LogError("NS Error: Calling setTriangles() on a null Vertex");
                    }
                }
                else
                {
                    Core.console.LogError("NS Error: Calling setTriangles() on a null Vertex");
                }
                return new Variable("", false);
            }
        }, 1, Variable.Type.Boolean)));


        list.add(new CD(new Caller("setNormals()", new CallerInterface() {
            @Override
            public Variable call(CallerPL callerPL) {
                if (callerPL.getParent() != null)
                {
                    if (callerPL.getParent().vertex != null && callerPL.getParent().type == Variable.Type.Vertex)
                    {
                        if (callerPL.getVariables().get(0) != null && callerPL.getVariables().get(0).type == Variable.Type.List)
                        {
                            float[] arr = new float[callerPL.getVariables().get(0).getList_value().size()*3];
                            int step = 0;
                            for (Variable val : callerPL.getVariables().get(0).getList_value()) {
                                if (val != null && val.vector3_value != null)
                                {
                                    arr[step] = val.vector3_value.x;
                                    step++;
                                    arr[step] = val.vector3_value.y;
                                    step++;
                                    arr[step] = val.vector3_value.z;
                                    step++;
                                }
                            }
                            // Normals are flattened like positions, with skipped entries leaving
                            // zeros at the end.
                            callerPL.getParent().vertex.setNORMALS_ARRAY(arr);
                        }
                        else
                        {
                            callerPL.getParent().vertex.setNORMALS_ARRAY(null);
                        }
                        return new Variable("", true);
                    }
                    else
                    {
                        Core.console.LogError("NS Error: Calling setNormals() on a null Vertex");
                    }
                }
                else
                {
                    Core.console.LogError("NS Error: Calling setNormals() on a null Vertex");
                }
                return new Variable("", false);
            }
        }, 1, Variable.Type.Boolean)));


        list.add(new CD(new Caller("setUVs()", new CallerInterface() {
            @Override
            public Variable call(CallerPL callerPL) {
                if (callerPL.getParent() != null)
                {
                    if (callerPL.getParent().vertex != null && callerPL.getParent().type == Variable.Type.Vertex)
                    {
                        if (callerPL.getVariables().get(0) != null && callerPL.getVariables().get(0).type == Variable.Type.List)
                        {
                            // UVs take two floats per entry, read from vector2_value.
                            float[] arr = new float[callerPL.getVariables().get(0).getList_value().size()*2];
                            int step = 0;
                            for (Variable val : callerPL.getVariables().get(0).getList_value()) {
                                if (val != null && val.vector2_value != null)
                                {
                                    arr[step] = val.vector2_value.x;
                                    step++;
                                    arr[step] = val.vector2_value.y;
                                    step++;
                                }
                            }
                            callerPL.getParent().vertex.setTEX_COORD_ARRAY(arr);
                        }
                        else
                        {
                            callerPL.getParent().vertex.setTEX_COORD_ARRAY(null);
                        }
                        return new Variable("", true);
                    }
                    else
                    {
                        Core.console.LogError("NS Error: Calling setUVs() on a null Vertex");
                    }
                }
                else
                {
                    Core.console.LogError("NS Error: Calling setUVs() on a null Vertex");
                }
                return new Variable("", false);
            }
        }, 1, Variable.Type.Boolean)));


        list.add(new CD(new Caller("apply()", new CallerInterface() {
            @Override
            public Variable call(CallerPL callerPL) {
                if (callerPL.getParent() != null)
                {
                    if (callerPL.getParent().vertex != null && callerPL.getParent().type == Variable.Type.Vertex)
                    {
                        // Only requests the rebuild; the next update call nulls the native buffers
                        // and rebuilds them from the arrays set above.
                        callerPL.getParent().vertex.invalidateAndGenerateAsync();
                        return new Variable("", true);
                    }
                    else
                    {
                        Core.console.LogError("NS Error: Calling apply() on a null Vertex");
                    }
                }
                else
                {
                    Core.console.LogError("NS Error: Calling apply() on a null Vertex");
                }
                return new Variable("", false);
            }
        }, 0, Variable.Type.Boolean)));


        list.add(new CD(new Caller("toJson()", new CallerInterface() {
            @Override
            public Variable call(CallerPL callerPL) {
                if (callerPL.getParent() != null)
                {
                    if (callerPL.getParent().vertex != null && callerPL.getParent().type == Variable.Type.Vertex)
                    {
                        // Returns the JSON string as the variable's value, and false only when the
                        // parent check fails.
                        String str = Core.classExporter.getBuilder().toJson(callerPL.getParent().vertex);
                        return new Variable("", str);
                    }
                    else
                    {
                        Core.console.LogError("NS Error: Calling toJson() on a null Vertex");
                    }
                }
                else
                {
                    Core.console.LogError("NS Error: Calling toJson() on a null Vertex");
                }
                return new Variable("", false);
            }
        }, 0, Variable.Type.Boolean)));

        // The dictionary is fixed as an array, after which the constructor list is rebuilt.
        dictionary = list.toArray(new CD[(list.size())]);

        getConstructors();
    }

    /**
     * Replaces the constructor list on each call. Vertex() creates a new instance only when the
     * parent's type is New, and returns null otherwise.
     */
    public static void getConstructors()
    {
        constructors = new ArrayList<>();

        constructors.add(new CD(new Caller("Vertex()", new CallerInterface()
        {
            @Override
            public Variable call(CallerPL callerPL) {
                if (callerPL.getParent() != null)
                {
                    if (callerPL.getParent().type == Variable.Type.New)
                    {
                        return new Variable("", new Vertex());
                    }
                    else
                    {
                        return null;
                    }
                }
                else
                {
                    return null;
                }
            }
        }, 0, Variable.Type.Vertex)));
    }
}
