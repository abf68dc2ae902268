/*
 * Connects GLSurfaceView's renderer callbacks to the static Core. On surface creation the GPU
 * checks run before Core is told; size changes are passed on and cached; each frame forwards the
 * cached size. Static helpers also compile a shader and read the GL error state.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.obdetix.tinyboxing.Core.Components.EventListeners.Core2Renderer;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OGLRenderer implements GLSurfaceView.Renderer {
    public enum Type{
        Normal,
        HPOPEditor
    }

    public Type type;
    private Context context;

    private int width;
    private int height;

    public OGLRenderer(Context context, Type type){
        this.context = context;
        this.type = type;

        // Registers a listener on the shared Core that returns this renderer's context. Building
        // another renderer replaces it.
        Core.eventListeners.core2Renderer = new Core2Renderer(){

            @Override
            public Context getContext() {
                return context;
            }

        };
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        Core.onDrawFrame(width, height, context);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // Runs first so that GPU support and the HIGH_PRECISION setting are known before Core sets
        // up. width and height hold their earlier values here, zero for the first surface, because
        // GLSurfaceView calls onSurfaceChanged after this.
        RendererConfigsChecker.onSurfaceCreated();

        Core.onSurfaceCreated(context, width, height);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // Core gets the new size before the fields update; later frames forward the stored size.
        Core.onSurfaceChanged(width, height);

        this.width = width;
        this.height = height;
    }

    /**
     * Returns the shader handle whether or not compilation succeeded, since the compile status is
     * not queried here.
     */
    public static int loadShader(int type, String shaderCode){
        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES202.glCreateShader(type);

        //Apply shader
        GLES202.glShaderSource(shader, shaderCode);

        //Compile shader
        GLES202.glCompileShader(shader);

        return shader;
    }

    public static String getShaderOutput(){
        // glGetError returns and clears one recorded error flag; the empty string below means none
        // was pending.
        int errorCheckValue = GLES20.glGetError();
        if (errorCheckValue != GLES20.GL_NO_ERROR) {
            return GLU.gluErrorString(errorCheckValue);
        }

        return "";
    }
}
