/*
 * Does for GL element (index) buffers what VBOController does for vertex buffers: a buffer name
 * from glGenBuffers, an entry in a synchronized list, and a bind-store-unbind sequence. Neither
 * createVIO overload checks indices for null; both pass triangleQuantity through to
 * VIO.storeIndices.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import android.opengl.GLES20;

import com.obdetix.tinyboxing.Engines.Graphics.VAOS.VBID;
import com.obdetix.tinyboxing.Engines.Graphics.VAOS.VIO;
import com.obdetix.tinyboxing.Engines.Native.NativeIntBuffer;

import java.nio.IntBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class VIOController
{
    private List<VIO> vioList;

    public VIOController()
    {
        this.vioList = Collections.synchronizedList(new LinkedList<VIO>());
    }

    public VIO createVIO(VBIDController vbidController, NativeIntBuffer indices, int triangleQuantity)
    {
        int vioID = this.createVioID(vbidController);
        VIO vio = new VIO(vioID);
        this.vioList.add(vio);
        // Binding to GL_ELEMENT_ARRAY_BUFFER first lets storeIndices target this buffer; it is
        // unbound afterwards.
        this.bindVIO(vio);
        vio.storeIndices(indices, triangleQuantity);
        this.unbindVIO();
        return vio;
    }


    public VIO createVIO(VBIDController vbidController, IntBuffer indices, int triangleQuantity)
    {
        int vioID = this.createVioID(vbidController);
        VIO vio = new VIO(vioID);
        this.vioList.add(vio);
        this.bindVIO(vio);
        vio.storeIndices(indices, triangleQuantity);
        this.unbindVIO();
        return vio;
    }

    public void bindVIO(VIO vio)
    {
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vio.getVioID());
    }

    public void unbindVIO()
    {
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    private int createVioID(VBIDController vbidController)
    {
        // The seeded counter value is overwritten by glGenBuffers; the returned value is the GL
        // name.
        int[] names = {vbidController.generateNewID()};
        GLES20.glGenBuffers(1, names, 0);
        return names[0];
    }

    public void deleteBuffer(VIO vio, VBIDController vbidController)
    {
        int[] del = {vio.getVioID()};
        GLES20.glDeleteBuffers(1, del, 0);

        this.vioList.remove(vio);
        vbidController.removeID(new VBID(vio.getVioID()));
    }

    public void destroy()
    {
        int count = this.vioList.size();
        int[] vios = new int[count];
        for(int i = 0; i < count; i++)
        {
            // A failure here prints the stack trace and leaves 0 in the array, which
            // glDeleteBuffers ignores.
            try {  vios[i] = this.vioList.get(i).getVioID(); }
            catch(Exception e) { e.printStackTrace(); }
        }
        GLES20.glDeleteBuffers(count, vios, 0);
        this.vioList.clear();
    }
}
