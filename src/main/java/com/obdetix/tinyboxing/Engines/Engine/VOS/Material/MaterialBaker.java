/*
 * Merges the meshes of a material's static, non-skinned renderers into one combined mesh that can
 * be drawn in their place. update runs on the calling thread each frame. It adopts a finished
 * result, decides whether to rebuild from snapshot matrices, mesh identity and renderer count,
 * fills genModelrenderes with RendererBake snapshots and starts a worker thread. genData runs on
 * that worker, reads only those snapshots and builds transformed buffers. It hands the mesh back
 * through pendingVertex and the pendingVertexB flag. While bakeRunning is set, update returns
 * before touching the snapshot map, so the two threads do not change it at the same time.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Material;

import android.opengl.Matrix;

import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Part;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.ObjectUtils;
import com.obdetix.tinyboxing.Engines.Engine.VOS.OffHeap.BufferUtils;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Quaternion.Quaternion;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Time;
import com.obdetix.tinyboxing.Engines.Native.NativeFloatBuffer;
import com.obdetix.tinyboxing.Engines.Native.NativeIntBuffer;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class MaterialBaker {

    /**
     * Set by the worker once pendingVertex holds its result, which is null after a failure or a
     * lock timeout; update consumes and clears it.
     */
    public AtomicBoolean pendingVertexB = new AtomicBoolean();
    /**
     * True from the worker's start until update adopts its result; update skips all checks while
     * it is set.
     */
    public AtomicBoolean bakeRunning = new AtomicBoolean();
    public Vertex bakedVertex;
    public Vertex pendingVertex;
    /**
     * Renderer-to-snapshot map built by update and read by genData; being keyed by renderer, each
     * renderer appears at most once.
     */
    public HashMap<ModelRenderer, RendererBake> genModelrenderes = new HashMap<>();
    /**
     * Number of renderers merged into bakedVertex; a different eligible count on a later update
     * triggers a rebake.
     */
    public int bakedCount = 0;
    /**
     * Renderer count of the bake in flight, copied to bakedCount when the result is adopted, even
     * when that result is null.
     */
    public int pendingBakeCount = 0;
    private float[] matrix;
    /**
     * Seconds left before the next build attempt while nothing is baked; reset to 2 each time it
     * expires.
     */
    public float regenTimeOut = 0;



    /**
     * A renderer may be merged only if it is drawn, not garbage, static or forced, not an editor
     * object and not opted out of static batching; update adds its own mesh checks on top.
     */
    private boolean checkRenderer(ModelRenderer renderer){
        return renderer != null &&
                renderer.allowRender &&
                ObjectUtils.notGarbage(renderer.gameObject) &&
                renderer.gameObject.transform.isStaticOrForced() &&
                !renderer.gameObject.isEditor() &&
                !renderer.disableStaticBatching;
    }


    /**
     * Order per call: adopt any finished bake, stop if a bake is still running, decide whether to
     * rebuild, then either start a bake or turn off drawing of the merged renderers.
     */
    public void update(final Material material){
        // The old merged mesh's GL buffers are released before it is replaced; a failed bake
        // leaves bakedVertex null, so the next call takes the timer branch.
        if(pendingVertexB.get()) {
            if(bakedVertex!=null){
                bakedVertex.invalidateOGLBuffers();
            }
            bakedVertex = pendingVertex;
            bakedCount = pendingBakeCount;
            pendingVertex = null;
            pendingVertexB.set(false);
            bakeRunning.set(false);
        }

        if(bakeRunning.get()){
            return;
        }

        boolean allowBake = false;
        int notStaticCount = 0;
        // With a merged mesh present, any eligible renderer whose matrix moved since its snapshot,
        // or whose mesh object changed, forces a rebuild; otherwise it is counted as unchanged.
        if (hasActiveBake()) {
            if(bakedVertex != null) {
                bakedVertex.update();
            }
            for (Map.Entry<ModelRenderer, ModelRenderer> link : material.getModelRenderesLink().entrySet()) {
                ModelRenderer renderer = link.getKey();
                if (checkRenderer(renderer)) {
                    Vertex vertex = renderer.getVertex();
                    if (vertex != null && !vertex.isVolatile() && renderer.skeleton == null) {
                        if (!MatrixUtils.equals(renderer.staticBatchingMatrix, renderer.renderMatrix)) {
                            allowBake = true;
                            break;
                        }
                        if (renderer.staticBatchingVertex != vertex) {
                            allowBake = true;
                            break;
                        }
                        notStaticCount++;
                    }
                }
            }
        } else {
            //Не запекали ничего, давайе проверим, ниженекого ли объекты, чтобы небыло лишних обработок
            regenTimeOut -= Time.getDeltaTime();
            // The timer branch runs only when no merged mesh exists, so fresh attempts happen at
            // most every 2 seconds of frame time; with 16 ms frames that is about every 125 calls.
            if(regenTimeOut <= 0) {
                allowBake = true;
                regenTimeOut = 2.0f;
            }
        }

        // In the timer branch notStaticCount stays 0, so every call before the timer expires lands
        // here and clears.
        if(notStaticCount < 2 && !allowBake){
            //Разрушить объект, он больше не имеет смысла, так-как не соответствует требованиям
            clear();
        }else{
            if (!allowBake) {
                // Unchanged renderers but a different count means one joined or left; for example,
                // bakedCount 5 with 4 still eligible triggers a rebake.
                if (bakedCount != notStaticCount) {
                    allowBake = true;
                }
            }


            if (allowBake) {
                // clear runs first so stale snapshots and the old merged mesh are gone; it nulls
                // staticBatchingMatrix, which the loop below reallocates.
                clear();

                int lastAdded = 0;
                for (Map.Entry<ModelRenderer, ModelRenderer> link : material.getModelRenderesLink().entrySet()) {
                    ModelRenderer rend = link.getKey();

                    if (checkRenderer(rend)) {
                        Vertex vertex = rend.getVertex();
                        if (vertex != null && !vertex.isVolatile() && rend.skeleton == null) {
                            if(rend.staticBatchingMatrix == null){
                                rend.staticBatchingMatrix = new float[16];
                            }
                            // The render matrix is copied rather than shared, so later movement of
                            // the renderer shows up as a mismatch on the next update.
                            MatrixUtils.copy(rend.renderMatrix, rend.staticBatchingMatrix);
                            rend.staticBatchingVertex = vertex;
                            // The snapshot holds the renderer's staticBatchingMatrix array itself,
                            // not a further copy.
                            genModelrenderes.put(link.getKey(), new RendererBake(rend.staticBatchingMatrix, vertex));
                            lastAdded++;
                        }
                    }
                }
                pendingBakeCount = lastAdded;

                // A worker starts only for three or more meshes; with one or two, the snapshots
                // stay in the map but no merged mesh is built and bakeRunning stays false.
                if (lastAdded > 2) {
                    bakeRunning.set(true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception publishes a null result, so update still clears
                            // bakeRunning on its next call.
                            try {
                                genData(material);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                pendingVertex = null;
                                pendingVertexB.set(true);
                            }
                        }
                    }).start();
                }
            }

            //Проверка видимости объектов
            if(!allowBake && hasRenderableBake()){
                // When nothing changed and the merged mesh is ready to draw, drawing of each
                // eligible renderer is turned off, since its geometry is already in bakedVertex.
                for (Map.Entry<ModelRenderer, ModelRenderer> link : material.getModelRenderesLink().entrySet()) {
                    ModelRenderer rend = link.getKey();
                    if (checkRenderer(rend)) {
                        Vertex vertex = rend.getVertex();
                        if (vertex != null && !vertex.isVolatile() && rend.skeleton == null) {
                            rend.allowRender = false;
                        }
                    }
                }


            }

        }
    }

    /**
     * Runs on the worker thread in two passes over the snapshots. The first pass sums float and
     * index counts to size the output buffers. The second transforms each mesh and copies it into
     * those buffers at running offsets. A wait that reaches 50 tries publishes a null result and
     * returns.
     */
    private void genData(Material material){
        Vertex genVertex = new Vertex();

        int verticesCount = 0;
        int trianglesCount = 0;
        int normalsCount = 0;
        int uvsCount = 0;
        Set<Map.Entry<ModelRenderer, RendererBake>> items = genModelrenderes.entrySet();

        for (Map.Entry<ModelRenderer, RendererBake> entry : items) {
            RendererBake rendererBake = entry.getValue();
            Vertex vertex = rendererBake.vertex;

            int lockTimeout = 0;
            // Sleeps about 1 ms per try while the mesh is blocked for rendering; after 50 tries
            // the whole bake gives up.
            while(vertex.blockRender.get()){
                lockTimeout++;
                if(lockTimeout >= 50){
                    pendingVertex = null;
                    pendingVertexB.set(true);
                    return;
                }
                try {
                    Thread.sleep(1);
                }catch (Exception ex){
                }catch (Error ex){
                }
            }

            vertex.normalize();

            // Counts are in floats, not points, so a 4-point mesh adds 12. The native buffer is
            // used before the Java array, and an exception while counting is printed and that mesh
            // adds nothing.
            try {
                if (vertex.VERTICES != null) {
                    verticesCount += vertex.VERTICES.capacity();
                }else if(vertex.getVERTICES_ARRAY() != null){
                    verticesCount += vertex.getVERTICES_ARRAY().length;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            try{
                // trianglesCount sums index entries across all parts, so a mesh of two triangles
                // adds 6.
                if((vertex.getIndices() != null) && !vertex.getIndices().getParts().isEmpty()){
                    final List<Part> parts = vertex.getIndices().getParts();
                    for(int i=0;i<parts.size();i++){
                        Part part = parts.get(i);
                        if(part != null){
                            trianglesCount += part.getIntBuffer().capacity();
                        }
                    }
                }else if(vertex.getINDICES_ARRAY() != null){
                    trianglesCount += vertex.getINDICES_ARRAY().length;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            try{
                if(vertex.NORMALS != null){
                    normalsCount += vertex.NORMALS.capacity();
                }else if(vertex.getNORMALS_ARRAY() != null){
                    normalsCount += vertex.getNORMALS_ARRAY().length;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            try{
                if(vertex.TEX_COORD != null){
                    uvsCount += vertex.TEX_COORD.capacity();
                }else if(vertex.getTEX_COORD_ARRAY() != null){
                    uvsCount += vertex.getTEX_COORD_ARRAY().length;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }

        NativeFloatBuffer VERTICES = BufferUtils.createNativeFloatBuffer(verticesCount);
        // Room for a normal and a uv per point, so a mesh without them leaves zeros in its place.
        NativeFloatBuffer NORMALS = BufferUtils.createNativeFloatBuffer(Math.max(normalsCount, verticesCount));
        // Example: 30 vertex floats (10 points) reserve at least 30 normal floats and 20 uv
        // floats.
        NativeFloatBuffer TEXCOORDS = BufferUtils.createNativeFloatBuffer(Math.max(uvsCount, verticesCount/3*2));
        NativeIntBuffer TRIANGLES = BufferUtils.createNativeIntBuffer(trianglesCount);

        int addedPoints = 0;

        for (Map.Entry<ModelRenderer, RendererBake> entry : items) {
            RendererBake rendererBake = entry.getValue();
            Vertex vertex = rendererBake.vertex;

            int lockTimeout = 0;
            // This wait also ends once the mesh reports preparedNIOB, even while blockRender is
            // still set.
            while(vertex.blockRender.get() && !vertex.preparedNIOB.get()){
                lockTimeout++;
                if(lockTimeout >= 50){
                    pendingVertex = null;
                    pendingVertexB.set(true);
                    return;
                }
                try {
                    Thread.sleep(1);
                }catch (Exception ex){
                }catch (Error ex){
                }
            }


            // addedPoints counts floats written so far, so dividing by 3 gives this mesh's first
            // point index; after a 4-point mesh it is 12, giving an offset of 4.
            final int pointsOffset = addedPoints/3;
            // This mesh's normals and uvs start at its first point.
            NORMALS.position(pointsOffset*3);
            TEXCOORDS.position(pointsOffset*2);


            //VERTICES
            if(vertex.VERTICES == null){
                //Если нет нативного буфера, может есть JAVA вершины
                if(vertex.getVERTICES_ARRAY() != null){
                    final float[] verts = vertex.getVERTICES_ARRAY();
                    final float[] matrix = rendererBake.matrix;
                    // Positions go through the full snapshot matrix, translation included, so each
                    // point lands where its renderer was placed.
                    Matrix4f transform = new Matrix4f(matrix);
                    int iter = 0;
                    while(iter < verts.length){
                        Vector3f pos = new Vector3f();
                        pos.x = verts[iter++];
                        pos.y = verts[iter++];
                        pos.z = verts[iter++];
                        pos = transform.mult(pos);

                        VERTICES.put(pos.x);
                        addedPoints++;
                        VERTICES.put(pos.y);
                        addedPoints++;
                        VERTICES.put(pos.z);
                        addedPoints++;
                    }
                }
            }else{
                NativeFloatBuffer VERTICES_INPUT = vertex.VERTICES;
                VERTICES_INPUT.position(0);


                final float[] matrix = rendererBake.matrix;
                Matrix4f transform = new Matrix4f(matrix);
                int iter = 0;
                final int vertCount = VERTICES_INPUT.capacity();
                // Three floats are read per step, so the source capacity is expected to be a
                // multiple of 3.
                while(iter < vertCount){
                    Vector3f pos = new Vector3f();
                    pos.x = VERTICES_INPUT.get(iter++);
                    pos.y = VERTICES_INPUT.get(iter++);
                    pos.z = VERTICES_INPUT.get(iter++);
                    pos = transform.mult(pos);
                    VERTICES.put(pos.x);
                    addedPoints++;
                    VERTICES.put(pos.y);
                    addedPoints++;
                    VERTICES.put(pos.z);
                    addedPoints++;
                }
            }

            //TRIANGLES

            if((vertex.getIndices() != null) && !vertex.getIndices().getParts().isEmpty()){
                final List<Part> parts = vertex.getIndices().getParts();
                for(int i=0;i<parts.size();i++){
                    Part part = parts.get(i);
                    if(part != null){

                        NativeIntBuffer TRIANGLES_INPUT = part.getIntBuffer();
                        TRIANGLES_INPUT.position(0);

                        final int indCnt = TRIANGLES_INPUT.capacity();
                        int iter = 0;
                        while(iter < indCnt){
                            // Each index is shifted by the point offset so it addresses this
                            // mesh's points in the merged buffer; index 0 of the second mesh above
                            // becomes 4.
                            TRIANGLES.put(TRIANGLES_INPUT.get(iter++) + pointsOffset);
                        }
                    }
                }
            }else{
                int[] indices = vertex.getINDICES_ARRAY();
                if(indices != null){
                    int iter = 0;
                    while(iter < indices.length){
                        TRIANGLES.put(indices[iter++] + pointsOffset);
                    }
                }
            }

            //NORMALS
            // Normals are turned by the snapshot matrix without its translation, as the shader
            // turns those of a mesh that is not baked.
            Matrix4f normalM = new Matrix4f(rendererBake.matrix);
            if(vertex.NORMALS == null){
                //Там где нет объекта, пропускается
                if(vertex.getNORMALS_ARRAY() != null){
                    float[] normals = vertex.getNORMALS_ARRAY();
                    int iter = 0;
                    while(iter < normals.length){
                        Vector3f norm = new Vector3f();
                        norm.x = normals[iter++];
                        norm.y = normals[iter++];
                        norm.z = normals[iter++];
                        norm = normalM.multNormal(norm, null);
                        NORMALS.put(norm.x);
                        NORMALS.put(norm.y);
                        NORMALS.put(norm.z);
                    }
                }
            }else{
                NativeFloatBuffer NORMALS_INPUT = vertex.NORMALS;
                NORMALS_INPUT.position(0);
                final int normCount = NORMALS_INPUT.capacity();
                int iter = 0;
                while(iter < normCount){
                    Vector3f norm = new Vector3f();
                    norm.x = NORMALS_INPUT.get(iter++);
                    norm.y = NORMALS_INPUT.get(iter++);
                    norm.z = NORMALS_INPUT.get(iter++);
                    norm = normalM.multNormal(norm, null);
                    NORMALS.put(norm.x);
                    NORMALS.put(norm.y);
                    NORMALS.put(norm.z);
                }
            }

            //TEX_COORDS
            if(vertex.TEX_COORD == null){
                //Там где нет объекта, пропускается
                if(vertex.getTEX_COORD_ARRAY() != null){
                    float[] uvs = vertex.getTEX_COORD_ARRAY();
                    int iter = 0;
                    while(iter < uvs.length){
                        TEXCOORDS.put(uvs[iter++]);
                    }
                }
            }else{
                NativeFloatBuffer TEX_COORD_INPUT = vertex.TEX_COORD;
                TEX_COORD_INPUT.position(0);
                final int texCount = TEX_COORD_INPUT.capacity();
                int iter = 0;
                while(iter < texCount) {
                    TEXCOORDS.put(TEX_COORD_INPUT.get(iter++));
                }
            }

        }
        // Positions are rewound before the buffers are handed to genVertex, so reads start at the
        // first element.
        VERTICES.position(0);
        genVertex.setVERTICES(VERTICES);


        NORMALS.position(0);
        genVertex.setNORMALS(NORMALS);

        TEXCOORDS.position(0);
        genVertex.setTEX_COORD(TEXCOORDS);

        TRIANGLES.position(0);
        genVertex.setIndices(TRIANGLES);

        // Bounding box and size are requested here on the worker thread; their return values are
        // discarded.
        genVertex.getBoundingBox();
        genVertex.getBoundingSize();

        // Marked volatile, the same flag update uses to leave a mesh out of baking.
        genVertex.turnVolatile();

        // The result is stored before the flag is set, so update, which reads the flag first, sees
        // the finished mesh.
        pendingVertex = genVertex;
        pendingVertexB.set(true);
    }

    /**
     * Releases the merged mesh's GL buffers, resets staticBatchingVertex and staticBatchingMatrix
     * to null on every snapshotted renderer, and empties the map.
     */
    public void clear(){
        if(bakedVertex != null){
            bakedVertex.invalidateOGLBuffers();
            bakedVertex = null;
        }
        if(!genModelrenderes.isEmpty()){
            Set<Map.Entry<ModelRenderer, RendererBake>> items = genModelrenderes.entrySet();
            for (Map.Entry<ModelRenderer, RendererBake> entry : items) {
                entry.getKey().staticBatchingVertex = null;
                entry.getKey().staticBatchingMatrix = null;
            }
            genModelrenderes.clear();
        }
    }

    /**
     * Built on the first call and cached: identity, then a translate by 0, an identity rotation
     * and a scale of 1 through MatrixUtils. Callers get the same array each time, so writes to it
     * persist.
     */
    public float[] getMatrix(){
        if(matrix == null){
            matrix = new float[16];
            Matrix.setIdentityM(matrix,0);
            MatrixUtils.translate(matrix, 0);
            MatrixUtils.rotate(matrix, Quaternion.identity());
            MatrixUtils.scale(matrix, 1);
        }
        return matrix;
    }


    /**
     * Inside update this is checked after bakeRunning is known to be false, so there it only tests
     * for a merged mesh.
     */
    public boolean hasActiveBake(){
        return bakedVertex != null && !bakeRunning.get();
    }

    /**
     * Ready to draw means the merged mesh has its native buffers prepared and is not blocked for
     * rendering.
     */
    public boolean hasRenderableBake(){
        return bakedVertex != null &&
                bakedVertex.preparedNIOB.get() &&
                !bakedVertex.blockRender.get();
    }

}
