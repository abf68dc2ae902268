package com.obdetix.tinyboxing.Engines.Graphics.VAOS;

import android.opengl.GLES20;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.VBIDController;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.VBOController;
import com.obdetix.tinyboxing.Engines.Native.NativeFloatBuffer;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Wraps an existing GL buffer id. Uploads go to whatever buffer is bound to GL_ARRAY_BUFFER, so
 * bind this one first.
 */
public class VBO{

    private int vboID;

    public VBO(int vbo){
        this.vboID = vbo;
    }

    //Copia as vertices no vbo atual
    public void storeVertices(NativeFloatBuffer vertices){

        //Cria o float buffer
        FloatBuffer buff = vertices.toFloatBuffer();

        // Size in bytes is capacity times 4, e.g. 12 floats give 48 bytes. clear() afterwards only
        // resets position and limit.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.capacity() * 4, buff, GLES20.GL_STATIC_DRAW);
        buff.clear();

    }

    //Copia as vertices no vbo atual
    public void storeVertices(FloatBuffer vertices){
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.capacity() * 4, vertices, GLES20.GL_STATIC_DRAW);
    }

    //Copia as vertices no vbo atual
    public void storeVertices(IntBuffer vertices){
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.capacity() * 4, vertices, GLES20.GL_STATIC_DRAW);
    }

    //Pega o VBO ID
    public int getVboID() {
        return vboID;
    }

    //Deleta esse Buffer da memoria
    public void destroy(VBIDController vbidController, VBOController vboController){
        vboController.deleteBuffer(this, vbidController);
    }
    /**
     * Uses the global engine controllers; any exception is printed and swallowed.
     */
    public void destroy(){
        try{
            destroy(Core.engine.graphicsEngine.vbidController, Core.engine.graphicsEngine.vboController);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
