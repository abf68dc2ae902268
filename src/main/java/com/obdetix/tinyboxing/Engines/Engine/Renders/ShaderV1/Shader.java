/*
 * Holds a named GLSL vertex and fragment source pair plus a config string, and turns them into a
 * linked GLES 2.0 program on the first loadShader call, caching the handle in mProgram. The
 * texture, color and tilling entry lists are public and not filled here. TurnGarbage drops the
 * source strings when they are no longer needed.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV1;

import android.opengl.GLES20;

import com.obdetix.tinyboxing.Engines.Engine.Renders.OGLRenderer;

import java.io.Serializable;
import java.util.ArrayList;

public class Shader implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;

    private String Config;
    private String VertexCode;
    private String FragmentCode;

    public int mProgram;

    public boolean shaderLoadedInOGL;

    public ArrayList<ShaderTexEntry> textures = new ArrayList<>();
    public ArrayList<ShaderTexEntry> colors = new ArrayList<>();
    public ArrayList<ShaderTexEntry> tilling = new ArrayList<>();

    public Shader(String name, String VertexCode, String FragmentCode, String config)
    {
        this.name = name;
        this.VertexCode = VertexCode;
        this.FragmentCode = FragmentCode;
        this.Config = config;
    }

    public String getVertexCode() {
        return VertexCode;
    }
    public String getFragmentCode() {
        return FragmentCode;
    }
    public String getConfig() {
        if (Config == null)
            return "";
        return Config;
    }
    public String getName() {
        return name;
    }

    /**
     * Nulls the sources; afterwards both code getters return null and getConfig returns an empty
     * string.
     */
    public void TurnGarbage()
    {
        Config = null;
        FragmentCode = null;
        VertexCode = null;
    }

    /**
     * Returns the cached program once shaderLoadedInOGL is set; otherwise it compiles both stages
     * through OGLRenderer, links them and records the handle. It needs a current GL context on the
     * calling thread.
     */
    public int loadShader()
    {

        if (shaderLoadedInOGL) {
            return mProgram;
        }

        int vertexShader = OGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
                getVertexCode());
        int fragmentShader = OGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
                getFragmentCode());

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);

        GLES20.glLinkProgram(program);

        this.mProgram = program;
        shaderLoadedInOGL = true;

        return program;

    }

}
