/*
 * Logging layer over OGL. Each overridden GL call writes its own name to the Android error log
 * when allowLog is set, then delegates to the parent unchanged and passes any return value
 * through. Location lookups also log a message whenever GL reports -1, independent of allowLog.
 * checkGLError reads the GL error flag, and dumpStackTrace prints the current call stack.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import android.opengl.GLES20;
import android.opengl.GLU;
import android.util.Log;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class DebugOGL extends OGL{

    //Dada biblioteca para debugar basicamente outros metodos do opengl, e bom para debugar quando a tela esta preta simplesmente sem erros
    public static final boolean allowLog = true;

    /**
     * Logs at error level under the OPENGL tag, so the lines show even when lower levels are
     * filtered.
     */
    public void log(String str){
        Log.e("OPENGL", str);
    }

    /**
     * glGetError returns and clears one error flag per call, with 0 meaning no error, and GLU
     * turns the code into text. Errors queued behind it need further calls to surface.
     */
    static  public String checkGLError() {
        int errorCheckValue = GLES20.glGetError();
        if(errorCheckValue != 0){
            return GLU.gluErrorString(errorCheckValue);
        }
        return "";
    }

    //Forca uma excecao para imprimir a pilha de chamadas atual
    public void dumpStackTrace(){
        try{
            // Index 10 on a one-element array throws ArrayIndexOutOfBoundsException, and its
            // printed trace shows the caller chain.
            int p = (new int[1])[10];

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Setting allowLog to false silences every call-name log like this one, but the -1 location
     * warnings below still print.
     */
    @Override
    public int glCreateShader(int type) {
        if(allowLog){
            log("glCreateShader");
        }
        return super.glCreateShader(type);
    }

    @Override
    public void glShaderSource(int shader, String source) {
        if(allowLog){
            log("glShaderSource");
        }
        super.glShaderSource(shader, source);
    }

    @Override
    public void glCompileShader(int shader) {
        if(allowLog){
            log("glCompileShader");
        }
        super.glCompileShader(shader);
    }

    @Override
    public String glGetString(int name) {
        if(allowLog){
            log("glGetString");
        }
        return super.glGetString(name);
    }

    @Override
    public void glGetShaderPrecisionFormat(int shadertype, int precisiontype, IntBuffer range, IntBuffer precision) {
        if(allowLog){
            log("glGetShaderPrecisionFormat");
        }
        super.glGetShaderPrecisionFormat(shadertype, precisiontype, range, precision);
    }

    @Override
    public void glUseProgram(int program) {
        if(allowLog){
            log("glUseProgram");
        }
        super.glUseProgram(program);
    }

    @Override
    public int glGetUniformLocation(int program, String name) {
        if(allowLog){
            log("glGetUniformLocation");
        }
        int location = super.glGetUniformLocation(program, name);
        // GL returns -1 when the name is not an active uniform of the linked program, including
        // one the shader compiler removed as unused. This warning prints even with allowLog off.
        if(location == -1){
            log("ATRIBUTO INVALIDO");
        }
        return location;
    }

    @Override
    public int glGetAttribLocation(int program, String name) {
        if(allowLog){
            log("glGetAttribLocation");
        }
        int location = super.glGetAttribLocation(program, name);
        // Same check for vertex attributes. The message text matches the uniform case, so the
        // preceding call-name log tells them apart only when allowLog is on.
        if(location == -1){
            log("ATRIBUTO INVALIDO");
        }
        return location;
    }

    @Override
    public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        if(allowLog) {
            log("glUniformMatrix4fv");
        }
        super.glUniformMatrix4fv(location,count,transpose,value,offset);
    }

    /**
     * The 1x and 2x labels separate this offset form, which reads indices from the bound element
     * buffer, from the client Buffer form below.
     */
    @Override
    public void glDrawElements(int mode, int count, int type, int offset) {
        if(allowLog){
            log("glDrawElements 1x");
        }
        super.glDrawElements(mode,count,type,offset);
    }

    @Override
    public void glDrawElements(int mode, int count, int type, Buffer elements) {
        if(allowLog){
            log("glDrawElements 2x");
        }
        super.glDrawElements(mode,count,type,elements);
    }

    @Override
    public void glViewport(int x, int y, int width, int height) {
        if(allowLog){
            log("glViewport");
        }
        super.glViewport(x,y,width,height);
    }

    @Override
    public void glUniform4f(int location, float x, float y, float z, float w) {
        if(allowLog){
            log("glUniform4f");
        }
        super.glUniform4f(location,x,y,z,w);
    }

    @Override
    public void glUniform3f(int location, float x, float y, float z) {
        if(allowLog){
            log("glUniform3f");
        }
        super.glUniform3f(location,x,y,z);
    }

    @Override
    public void glUniform2f(int location, float x, float y) {
        if(allowLog){
            log("glUniform2f");
        }
        super.glUniform2f(location,x,y);
    }

    @Override
    public void glUniform1f(int location, float x) {
        if(allowLog){
            log("glUniform1f");
        }
        super.glUniform1f(location,x);
    }

    @Override
    public void glUniform1i(int location, int x) {
        if(allowLog){
            log("glUniform1i");
        }
        super.glUniform1i(location,x);
    }

    @Override
    public void glActiveTexture(int texture) {
        if(allowLog){
            log("glActiveTexture");
        }
        super.glActiveTexture(texture);
    }

    /**
     * Binds to the currently active texture unit, so glActiveTexture must come first when a
     * specific unit is wanted.
     */
    @Override
    public void glBindTexture(int target, int texture) {
        if(allowLog){
            log("glBindTexture");
        }
        super.glBindTexture(target, texture);
    }

    @Override
    public void glBlendFunc(int sfactor, int dfactor) {
        if(allowLog){
            log("glBlendFunc");
        }
        super.glBlendFunc(sfactor, dfactor);
    }

    @Override
    public void glTexParameteri(int target, int pname, int param) {
        if(allowLog){
            log("glTexParameteri");
        }
        super.glTexParameteri(target, pname, param);
    }

    @Override
    public void glClearColor(float r, float g, float b, float a) {
        if(allowLog){
            log("glClearColor");
        }
        super.glClearColor(r, g, b, a);
    }

    @Override
    public void glClear(int mask) {
        if(allowLog){
            log("glClear");
        }
        super.glClear(mask);
    }

    @Override
    public void glCullFace(int mode) {
        if(allowLog){
            log("glCullFace");
        }
        super.glCullFace(mode);
    }

    @Override
    public void glFlush(){
        if(allowLog){
            log("glFlush");
        }
        super.glFlush();
    }

    /**
     * The last argument is a byte offset into the buffer bound to GL_ARRAY_BUFFER, not a client
     * pointer.
     */
    @Override
    public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int offset) {
        if(allowLog){
            log("glVertexAttribPointer");
        }
        super.glVertexAttribPointer(indx, size, type, normalized, stride, offset);
    }

    @Override
    public void glEnableVertexAttribArray(int indx) {
        if(allowLog){
            log("glEnableVertexAttribArray");
        }
        super.glEnableVertexAttribArray(indx);
    }
}
