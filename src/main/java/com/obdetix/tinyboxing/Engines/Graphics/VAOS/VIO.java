/*
 * Wraps one GL element buffer name and remembers the index count and triangle count of the last
 * upload. Both storeIndices variants upload to whatever buffer is bound to
 * GL_ELEMENT_ARRAY_BUFFER, so the caller must bind this buffer first. destroy hands the object to
 * a VIOController, by default the one on Core.engine.graphicsEngine.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VAOS;

import android.opengl.GLES20;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.VBIDController;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.VIOController;
import com.obdetix.tinyboxing.Engines.Native.NativeIntBuffer;

import java.nio.IntBuffer;

public class VIO{

    private int vioID;
    private int triangleCount;
    private int capacity = 0;

    public VIO(int vio){
        this.vioID = vio;
    }

    public void storeIndices(NativeIntBuffer indices, int triangleCount){

        IntBuffer buff = indices.toIntBuffer();
        int count = indices.capacity();

        // Size is count times 4 bytes per int, using the whole capacity: 6 indices upload 24
        // bytes.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, count * 4, buff, GLES20.GL_STATIC_DRAW);
        buff.clear();

        // The triangle count is stored as given, not derived from the index count.
        this.triangleCount = triangleCount;
        this.capacity = count;
    }
    public void storeIndices(IntBuffer indices, int triangleCount){

        // Rewinds so GL reads from the first index.
        indices.position(0);
        int count = indices.capacity();

        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, count * 4, indices, GLES20.GL_STATIC_DRAW);

        this.triangleCount = triangleCount;
        this.capacity = count;
    }

    //Pega o VIO ID
    public int getVioID() {
        return vioID;
    }

    //Gets the count of triangles in the buffer
    public int getTriangleCount(){
        return triangleCount;
    }

    //Gets the capacity of the buffer
    public int getCapacity(){
        return capacity;
    }

    public void destroy(VBIDController vbidController,VIOController vioController){
        vioController.deleteBuffer(this, vbidController);
    }
    public void destroy(){
        try{
            // Any exception, such as an unset engine, is printed and swallowed.
            destroy(Core.engine.graphicsEngine.vbidController, Core.engine.graphicsEngine.vioController);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
