/*
 * Supplies the default GLES 2.0 backend used by GLES202. Each method passes its arguments
 * unchanged to the GLES20 static method of the same name and returns its result. The methods are
 * public, non-final instance methods, so a subclass can override any of them and be installed with
 * GLES202.setOGL while the rest keep calling GLES20. No state is kept. As with GLES20 itself, each
 * call acts on the GL context current on the calling thread.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class OGL {

    public int glCreateShader(int type){
        return GLES20.glCreateShader(type);
    }
    public void glShaderSource(int shaderId, String source){
        GLES20.glShaderSource(shaderId, source);
    }
    public void glCompileShader(int shaderId){
        GLES20.glCompileShader(shaderId);
    }
    public String glGetString(int name){
        return GLES20.glGetString(name);
    }
    /**
     * range receives two ints, the log2 of the minimum and maximum magnitude, and precision
     * receives one. The buffers need room for them.
     */
    public void glGetShaderPrecisionFormat(int shaderType, int precisionType, IntBuffer range, IntBuffer precision){
        GLES20.glGetShaderPrecisionFormat(shaderType,precisionType,range,precision);
    }
    public void glUseProgram(int program){
        GLES20.glUseProgram(program);
    }
    public int glGetUniformLocation(int program, String name){
        return GLES20.glGetUniformLocation(program,name);
    }
    public int glGetAttribLocation(int program, String name){
        return GLES20.glGetAttribLocation(program,name);
    }
    /**
     * Reads count matrices of 16 floats each from value, starting at offset. With count 1 and
     * offset 0, it reads value[0..15].
     */
    public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset){
        GLES20.glUniformMatrix4fv(location,count,transpose,value,offset);
    }
    /**
     * offset is a byte offset into the bound element array buffer, not a pointer.
     */
    public void glDrawElements(int mode, int count, int type, int offset){
        GLES20.glDrawElements(mode,count,type,offset);
    }
    public void glDrawElements(int mode, int count, int type, Buffer indices){
        GLES20.glDrawElements(mode,count,type,indices);
    }
    public void glViewport(int x, int y, int width, int height){
        GLES20.glViewport(x,y,width,height);
    }
    public void glUniform4f(int loc, float x, float y, float z, float w){
        GLES20.glUniform4f(loc,x,y,z,w);
    }
    public void glUniform3f(int loc, float x, float y, float z){
        GLES20.glUniform3f(loc,x,y,z);
    }
    public void glUniform2f(int loc, float x, float y){
        GLES20.glUniform2f(loc,x,y);
    }
    public void glUniform1f(int loc, float x){
        GLES20.glUniform1f(loc,x);
    }
    /**
     * Also points a sampler uniform at a texture unit by its index, for example 0 for GL_TEXTURE0.
     */
    public void glUniform1i(int loc, int x){
        GLES20.glUniform1i(loc,x);
    }
    /**
     * Takes the unit enum, GL_TEXTURE0 plus n, not the bare index n.
     */
    public void glActiveTexture(int texture){
        GLES20.glActiveTexture(texture);
    }
    public void glBindTexture(int target, int texture){
        GLES20.glBindTexture(target,texture);
    }
    public void glBlendFunc(int sfactor, int dfactor){
        GLES20.glBlendFunc(sfactor,dfactor);
    }
    public void glTexParameteri(int target, int pname, int param){
        GLES20.glTexParameteri(target,pname,param);
    }
    public void glClearColor(float r, float g, float b, float a){
        GLES20.glClearColor(r,g,b,a);
    }
    public void glClear(int mask){
        GLES20.glClear(mask);
    }
    public void glCullFace(int mode){
        GLES20.glCullFace(mode);
    }
    public void glFlush(){
        GLES20.glFlush();
    }
    public void glVertexAttribPointer(int indx,
                                             int size,
                                             int type,
                                             boolean normalized,
                                             int stride,
                                             int offset){
        GLES20.glVertexAttribPointer(indx,size,type,normalized,stride,offset);
    }
    /**
     * Reads vertex data from client memory, starting at ptr's current position. A stride of 0
     * means the values are tightly packed.
     */
    public void glVertexAttribPointer(int indx,
                                             int size,
                                             int type,
                                             boolean normalized,
                                             int stride,
                                             Buffer ptr){
        GLES20.glVertexAttribPointer(indx,size,type,normalized,stride,ptr);
    }
    public void glEnableVertexAttribArray(int index){
        GLES20.glEnableVertexAttribArray(index);
    }

}
