/*
 * Keeps vertex and fragment shader source, a ShaderRequests object, an array of ShaderEntry items
 * and a name, and turns the source into an OpenGL ES 2.0 program on demand. getProgram compiles
 * and links once and caches the handle; destroy deletes the GL objects and clears the loaded flag,
 * so a later getProgram builds them again. The GL handles are transient, and clone copies none of
 * them, so each copy builds its own program; the GL calls need a current GL context on the calling
 * thread.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2;

import android.opengl.GLES20;
import android.opengl.GLU;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Renders.OGLRenderer;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;
import com.obdetix.tinyboxing.Utils.StringFunctions.StringUtils;

public class ShaderV2
{
    public int version = 0;

    private String vertexCode;

    private String fragmentCode;

    private ShaderRequests requests;

    private ShaderEntry[] entries;

    public String name;

    private transient int mProgram;
    private transient boolean shaderLoadedInOGL;

    /**
     * Kept so destroy can detach and delete both shaders after linking.
     */
    private transient int vertexShader;
    private transient int fragmentShader;

    public boolean useDIFFSolver;

    /**
     * Leaves name and entries null, so setEntries must be called before findEntryTittle or clone,
     * both of which iterate over entries.
     */
    public ShaderV2(String vertexCode, String fragmentCode, ShaderRequests shaderRequests)
    {
        this.vertexCode = vertexCode;
        this.fragmentCode = fragmentCode;
        this.requests = shaderRequests;
    }
    public ShaderV2(String name, String vertexCode, String fragmentCode, ShaderEntry[] entries, ShaderRequests requests)
    {
        this.name = name;
        this.vertexCode = vertexCode;
        this.fragmentCode = fragmentCode;
        this.entries = entries;
        this.requests = requests;
        this.useDIFFSolver = false;
    }
    public ShaderV2(String vertexCode, String fragmentCode, ShaderEntry[] entries, ShaderRequests requests)
    {
        this.name = StringUtils.randomUUID();
        this.vertexCode = vertexCode;
        this.fragmentCode = fragmentCode;
        this.entries = entries;
        this.requests = requests;
        this.useDIFFSolver = false;
    }

    public String getFragmentCode()
    {
        return fragmentCode;
    }

    public String getVertexCode()
    {
        return vertexCode;
    }

    public ShaderRequests getRequests()
    {
        return requests;
    }

    public ShaderEntry[] getEntries()
    {
        return entries;
    }

    public void setVertexCode(String vertexCode)
    {
        this.vertexCode = vertexCode;
    }

    public void setFragmentCode(String fragmentCode)
    {
        this.fragmentCode = fragmentCode;
    }

    public void setEntries(ShaderEntry[] entries)
    {
        this.entries = entries;
    }

    /**
     * Returns the name of the first entry whose codeName equals key, or the literal "Not found
     * entry" when none matches; with codeName values a and b, key b returns the second entry's
     * name.
     */
    public String findEntryTittle(String key)
    {
        for (ShaderEntry entry : entries) {
            if (entry.codeName.equals(key)) {
                return entry.name;
            }
        }
        return "Not found entry";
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
            // Leaves no program bound; the caller binds the returned handle itself.
            GLES202.glUseProgram(0);
            this.vertexShader = OGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, this.getVertexCode());
            this.fragmentShader = OGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, this.getFragmentCode());
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, this.vertexShader);
            GLES20.glAttachShader(program, this.fragmentShader);
            GLES20.glLinkProgram(program);

            // Cached and flagged right after linking, so later calls return this handle without
            // compiling again until destroy clears the flag.
            this.mProgram = program;
            this.shaderLoadedInOGL = true;
            return program;
        }
    }

    /**
     * glGetError returns and clears one pending error code; on an error this logs its text and
     * returns false, otherwise it logs success and returns true.
     */
    boolean CheckShader(final String nCaller, final String program)
    {
        final int nError = GLES20.glGetError();

        if(nError != GLES20.GL_NO_ERROR) {

            Core.console.LogError("Could not create shaders " + nCaller + " " + GLU.gluErrorString(nError));

            return false;
        }

        Core.console.LogError("Success " + nCaller);
        return true;
    }

    /**
     * Reads the log length first and returns NOLOG when it is zero, otherwise the program's link
     * log.
     */
    public static String getProgramInfoLog(int obj) {

        int[] iVal = { 0 };
        GLES20.glGetProgramiv(obj, GLES20.GL_INFO_LOG_LENGTH, iVal, 0);
        int length = iVal[0];

        if (length == 0) {
            return "NOLOG";
        }

        return GLES20.glGetProgramInfoLog(obj);
    }

    public static String getShaderInfoLog(final int obj) {
        final int[] iVal = { 0 };
        GLES20.glGetShaderiv(obj, GLES20.GL_INFO_LOG_LENGTH, iVal, 0);
        return GLES20.glGetShaderInfoLog(obj);
    }

    public ShaderV2 setVersion(int version)
    {
        this.version = version;
        return this;
    }

    public ShaderV2 setRequests(ShaderRequests requests)
    {
        this.requests = requests;
        return this;
    }

    /**
     * clone copies the name, so calling this on a copy gives it a fresh random one.
     */
    public ShaderV2 randomizeName()
    {
        this.name = StringUtils.randomUUID();
        return this;
    }

    /**
     * Copies the source, the name, a clone of the requests and a clone of each entry; version and
     * useDIFFSolver start at 0 and false in the copy. requests and entries must be non-null.
     */
    @Override
    public ShaderV2 clone()
    {
        ShaderV2 shaderV2 = new ShaderV2(
                this.vertexCode,
                this.fragmentCode,
                this.getRequests().clone()
        );

        shaderV2.name = name;

        ShaderEntry[] newShaderEntries = new ShaderEntry[entries.length];

        for(int i = 0; i < entries.length; i++)
        {
            newShaderEntries[i] = entries[i].clone();
        }

        shaderV2.setEntries(newShaderEntries);

        return shaderV2;
    }

    /**
     * Does nothing unless a program was built. Each shader is detached before it is deleted so GL
     * can free it at once; resetting the flag lets getProgram rebuild later.
     */
    public void destroy()
    {
        if(this.shaderLoadedInOGL)
        {
            GLES20.glLinkProgram(mProgram);
            GLES20.glDetachShader(mProgram, vertexShader);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDetachShader(mProgram, fragmentShader);
            GLES20.glDeleteShader(fragmentShader);
            GLES20.glDeleteProgram(mProgram);
            this.shaderLoadedInOGL = false;
        }
    }
}
