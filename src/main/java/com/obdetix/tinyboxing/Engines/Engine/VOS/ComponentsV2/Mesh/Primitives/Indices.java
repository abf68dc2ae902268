/*
 * Stores a model's triangle indices as a list of Part chunks. The array form of split copies a
 * flat index array into consecutive slices of at most three times trianglePerChunck ints, while
 * the buffer form wraps one native buffer as a single unsliced part. Both record the chunk size,
 * so isValideCHunkSize can later tell whether stored parts were cut with the current constant.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Native.NativeIntBuffer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Defines Model Indices
 *
 */

public class Indices implements Serializable {

   /**
    * 262144 × 128 = 33,554,432 triangles, so each array part holds at most 100,663,296 ints.
    */
   public final int trianglePerChunck = 262144 * 128;

   @Expose
   public List<Part> parts;

   @Expose
   public int createdWithChunkSise;

   public Indices() {
       parts = new LinkedList<>();
       createdWithChunkSise = 0;
   }

   public boolean isValideCHunkSize() {
       return createdWithChunkSise == trianglePerChunck;
   }

   public void invalidateBuffers() {
       for (Part part : parts) {
           part.invalidateBuffers();
       }
   }

   /**
    * Splits indice buffer to parts if needed
    * @param allIndicesOfTriangles indice buffer
    */
    public void split(int[] allIndicesOfTriangles) {
        // Clears old parts first, so repeated calls replace the content instead of appending to
        // it.
        createdWithChunkSise = trianglePerChunck;
        getParts().clear();
        {
            // A 7-int array gives one part of 7 ints with triangleCount 2, and an empty array
            // gives no parts.
            for (int i = 0; i < allIndicesOfTriangles.length; i = i + trianglePerChunck * 3) {
                Part part = new Part(Arrays.copyOfRange(allIndicesOfTriangles, i, Math.min(allIndicesOfTriangles.length, i + trianglePerChunck * 3)));
                addPart(part);
            }
        }
    }

   public void split(NativeIntBuffer nativeIntBuffer) {
       createdWithChunkSise = trianglePerChunck;
       getParts().clear();
       Part part = new Part(nativeIntBuffer);
       addPart(part);
   }

   public void addPart(Part part) {
        getParts().add(part);
   }

   /**
    * Recreates the list when it is null, so callers always get a usable list.
    */
   public List<Part> getParts() {
       if (parts == null) {
           parts = new LinkedList<>();
       }
       return parts;
   }
}
