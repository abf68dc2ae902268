/*
 * Creates GL array buffers and tracks them in a synchronized list, so destroy can delete them all
 * in one call. Each createVBO overload takes a buffer name from glGenBuffers, records the VBO,
 * binds it, hands the data to VBO.storeVertices and unbinds; a null buffer returns null with no GL
 * call. A single empty VBO is made once on demand and shared.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import android.opengl.GLES20;

import com.obdetix.tinyboxing.Engines.Graphics.VAOS.VBID;
import com.obdetix.tinyboxing.Engines.Graphics.VAOS.VBO;
import com.obdetix.tinyboxing.Engines.Native.NativeFloatBuffer;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.Mathf;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class VBOController
{
    private List<VBO> vboList;
    /**
     * Cached by getEmptyVBO and cleared by destroy.
     */
    private VBO emptyVBO;

    public VBOController()
    {
        this.vboList = Collections.synchronizedList(new LinkedList<VBO>());
        this.emptyVBO = null;
    }

    public VBO  createVBO(VBIDController vbidController, NativeFloatBuffer vertices)
    {
        if(vertices != null)
        {
            int vboID = this.createVboID(vbidController);
            VBO vbo = new VBO(vboID);
            this.addVBO(vbo, 0);
            // Binding comes before storeVertices so any GL_ARRAY_BUFFER call it makes reaches this
            // buffer; unbinding leaves buffer 0 bound afterwards.
            this.bindVBO(vbo);
            vbo.storeVertices(vertices);
            this.unbindVBO();

            return vbo;
        }
        return null;
    }

    public VBO  createVBO(VBIDController vbidController, FloatBuffer vertices)
    {
        if(vertices != null)
        {
            int vboID = this.createVboID(vbidController);
            VBO vbo = new VBO(vboID);
            this.addVBO(vbo, 0);
            this.bindVBO(vbo);
            vbo.storeVertices(vertices);
            this.unbindVBO();

            return vbo;
        }
        return null;
    }


    public VBO  createVBO(VBIDController vbidController, IntBuffer vertices)
    {
        if(vertices != null)
        {
            int vboID = this.createVboID(vbidController);
            VBO vbo = new VBO(vboID);
            this.addVBO(vbo, 0);
            this.bindVBO(vbo);
            vbo.storeVertices(vertices);
            this.unbindVBO();

            return vbo;
        }
        return null;
    }

    /**
     * Made on the first call and reused after that; if getEmptyFB returns null, no VBO is made and
     * later calls try again.
     */
    public VBO getEmptyVBO(VBIDController vbidController)
    {
        if(this.emptyVBO == null)
            this.emptyVBO = this.createVBO(vbidController, Mathf.getEmptyFB());
        return this.emptyVBO;
    }

    /**
     * An exception while adding is retried up to three more times, with tries starting at 0.
     */
    private void addVBO(VBO vbo, int tries)
    {
        if(vbo != null)
        {
            try
            {
                this.vboList.add(vbo);
            }
            catch(Exception e)
            {
                if(tries < 3)
                    this.addVBO(vbo, tries + 1);
            }
        }
    }

    public void bindVBO(VBO vbo)
    {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo.getVboID());
    }

    public void unbindVBO()
    {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * The VBIDController value only seeds the array; glGenBuffers overwrites it, so the GL name is
     * returned and the controller's counter just advances.
     */
    private int createVboID(VBIDController vbidController)
    {
        int[] names = {vbidController.generateNewID()};
        GLES20.glGenBuffers(1, names, 0);
        return names[0];
    }

    public void deleteBuffer(VBO vbo, VBIDController vbidController)
    {
        int[] del = {vbo.getVboID()};
        GLES20.glDeleteBuffers(1, del, 0);

        // List.remove(Object) removes the first entry equal to this VBO.
        this.vboList.remove(vbo);
        vbidController.removeID(new VBID(vbo.getVboID()));
    }

    public void destroy()
    {
        int count = this.vboList.size();
        int[] vbos = new int[count];
        for(int i = 0; i < count; i++)
        {
            VBO vbo = this.vboList.get(i);
            // A null entry, or one whose ID cannot be read, leaves 0, and glDeleteBuffers ignores
            // 0.
            if(vbo != null) try { vbos[i] = vbo.getVboID(); } catch(Exception ignored) { }
        }
        GLES20.glDeleteBuffers(count, vbos, 0);
        this.vboList.clear();
        this.emptyVBO = null;
    }
}
