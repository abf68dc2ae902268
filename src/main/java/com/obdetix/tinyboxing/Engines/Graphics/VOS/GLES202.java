/*
 * Routes GLES 2.0 calls through one replaceable OGL instance, so every call made as GLES202.glX
 * can be swapped or wrapped at run time. Each static method here hides the GLES20 method with the
 * same signature. It passes its arguments unchanged to the current instance and returns that
 * instance's result. Methods not redeclared here, such as glDisableVertexAttribArray, resolve to
 * GLES20 through inheritance and do not go through the instance. The instance is process-wide
 * static state, so a setOGL call affects every later call from any caller.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import java.nio.Buffer;
import java.nio.IntBuffer;

public abstract class GLES202 extends android.opengl.GLES20 {
    /**
     * Starts as a plain OGL, which calls GLES20 directly, and changes only through setOGL.
     */
    private static OGL ogl = new OGL();

    /**
     * Sets the instance the calls go through, e.g. a DebugOGL, which logs each call.
     */
    public static void setOGL(OGL ogl){
        GLES202.ogl = ogl;
    }

    /**
     * With the default instance, this returns 0 when GL cannot create the shader object.
     */
    public static int glCreateShader(int type){
        return ogl.glCreateShader(type);
    }
    public static void glShaderSource(int shaderId, String source){
        ogl.glShaderSource(shaderId, source);
    }
    public static void glCompileShader(int shaderId){
        ogl.glCompileShader(shaderId);
    }
    public static String glGetString(int name){
        return ogl.glGetString(name);
    }
    public static void glGetShaderPrecisionFormat(int shaderType,int precisionType, IntBuffer range, IntBuffer precision){
        ogl.glGetShaderPrecisionFormat(shaderType,precisionType,range,precision);
    }
    public static void glUseProgram(int program){
        ogl.glUseProgram(program);
    }
    /**
     * With the default instance, -1 means the name is not an active uniform, and GL ignores
     * uniform calls made with location -1.
     */
    public static int glGetUniformLocation(int program, String name){
        return ogl.glGetUniformLocation(program,name);
    }
    public static int glGetAttribLocation(int program, String name){
        return ogl.glGetAttribLocation(program,name);
    }
    public static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset){
        ogl.glUniformMatrix4fv(location,count,transpose,value,offset);
    }
    /**
     * This overload takes a byte offset into the bound element array buffer. The next overload
     * reads the indices from a client-side Buffer.
     */
    public static void glDrawElements(int mode,int count,int type,int offset){
        ogl.glDrawElements(mode,count,type,offset);
    }
    public static void glDrawElements(int mode,int count,int type,Buffer indices){
        ogl.glDrawElements(mode,count,type,indices);
    }
    public static void glViewport(int x, int y ,int width, int height){
        ogl.glViewport(x,y,width,height);
    }
    public static void glUniform4f(int loc, float x,float y, float z, float w){
        ogl.glUniform4f(loc,x,y,z,w);
    }
    public static void glUniform3f(int loc, float x, float y, float z){
        ogl.glUniform3f(loc,x,y,z);
    }
    public static void glUniform2f(int loc, float x,float y){
        ogl.glUniform2f(loc,x,y);
    }
    public static void glUniform1f(int loc, float x){
        ogl.glUniform1f(loc,x);
    }
    public static void glUniform1i(int loc, int x){
        ogl.glUniform1i(loc,x);
    }
    public static void glActiveTexture(int texture){
        ogl.glActiveTexture(texture);
    }
    public static void glBindTexture(int target, int texture){
        ogl.glBindTexture(target,texture);
    }
    public static void glBlendFunc(int sfactor, int dfactor){
        ogl.glBlendFunc(sfactor,dfactor);
    }
    public static void glTexParameteri(int target, int pname, int param){
        ogl.glTexParameteri(target,pname,param);
    }
    public static void glClearColor(float r, float g, float b, float a){
        ogl.glClearColor(r,g,b,a);
    }
    public static void glClear(int mask){
        ogl.glClear(mask);
    }
    public static void glCullFace(int mode){ ogl.glCullFace(mode); }
    public static void glFlush(){
        ogl.glFlush();
    }
    /**
     * The int form reads at a byte offset into the bound array buffer. The Buffer form below reads
     * from client memory.
     */
    public static void glVertexAttribPointer(int indx,
                                             int size,
                                             int type,
                                             boolean normalized,
                                             int stride,
                                             int offset){
        ogl.glVertexAttribPointer(indx,size,type,normalized,stride,offset);
    }
    public static void glVertexAttribPointer(int indx,
                                             int size,
                                             int type,
                                             boolean normalized,
                                             int stride,
                                             Buffer ptr){
        ogl.glVertexAttribPointer(indx,size,type,normalized,stride,ptr);
    }
    public static void glEnableVertexAttribArray(int index){
        ogl.glEnableVertexAttribArray(index);
    }
}
