/*
 * Keeps vertex and fragment shader source and builds them into one OpenGL ES 2.0 program the first
 * time getProgram is called, returning the cached handle on every later call.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2;

import android.opengl.GLES20;

import com.obdetix.tinyboxing.Engines.Engine.Renders.OGLRenderer;

public class ShadowMapShader
{
    private String vertexCode;

    private String fragmentCode;

    /**
     * Transient, so Java serialization skips them; mProgram holds a usable handle only once
     * shaderLoadedInOGL is true.
     */
    private transient int mProgram;
    private transient boolean shaderLoadedInOGL;

    public ShadowMapShader(String vertexCode, String fragmentCode)
    {
        this.vertexCode = vertexCode;
        this.fragmentCode = fragmentCode;
    }

    public String getVertexCode()
    {
        return vertexCode;
    }

    public void setVertexCode(String vertexCode)
    {
        this.vertexCode = vertexCode;
    }

    public String getFragmentCode()
    {
        return fragmentCode;
    }

    public void setFragmentCode(String fragmentCode)
    {
        this.fragmentCode = fragmentCode;
    }

    // Compiles and links the program lazily on first use.
    public int getProgram()
    {
        if(this.shaderLoadedInOGL)
        {
            return this.mProgram;
        }
        else
        {
            // The shader handles live only in these locals; only the linked program handle is
            // kept.
            int vertexShader = OGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, this.getVertexCode());
            int fragmentShader = OGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, this.getFragmentCode());
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);

            // Flagged loaded right after linking, so later calls skip compiling.
            this.mProgram = program;
            this.shaderLoadedInOGL = true;
            return program;
        }
    }

}
