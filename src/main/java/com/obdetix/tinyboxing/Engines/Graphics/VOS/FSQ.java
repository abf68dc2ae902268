/*
 * Loads a mesh from an OBJ asset into client-side buffers and draws it with a textured shader,
 * placing and scaling it in clip space through a model matrix. load reads the asset through the
 * ShaderManager's context, converts it to renderable form and looks up the shader by name. draw
 * builds and links the program on first use, cached by shader name. It then binds the texture on
 * unit 0, sets the tint and model matrix uniforms and issues an indexed draw straight from client
 * memory. draw returns false and does nothing while no shader is set.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Renders.OGLRenderer;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Quaternion.Quaternion;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.MatrixUtils;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjData;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class FSQ{
    public ShaderV2 shader;

    // number of coordinates per vertex in this array
    static final int COORDS_PER_VERTEX = 3;
    /**
     * Geometry is kept in client-side buffers and handed to GL as pointers on every draw; no
     * buffer objects are used.
     */
    private transient FloatBuffer VERTICES;
    private transient IntBuffer TRIANGLES_INDICE;
    private transient FloatBuffer TEX_COORD;
    private transient int NUM_TRIANGLES;
    /**
     * 3 floats of 4 bytes each, so 12 bytes lie between consecutive positions.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4;
    private String shaderName = "Engine/FullScreenQuad/FullScreenQuad";

    public transient boolean shaderLoadedInOGL;
    public transient String loadedShader;
    /**
     * Cached program name, valid only while shaderLoadedInOGL is set and loadedShader equals the
     * current shader's name.
     */
    public transient int mProgram;

    public float[] positionMatrix = new float[16];
    public float[] rotationMatrix = new float[16];

    public FSQ(){

    }

    //Carrega o meu obj
    public void load(String file, String shader, ShaderManager shaderManager){
        // Stored before loading so the lookup in load uses it. It also stays for later
        // two-argument loads.
        shaderName = shader;
        load(file, shaderManager);
    }
    /**
     * Any failure, such as a missing asset or bad OBJ, is told through the console. Earlier buffers
     * are kept. If it fails before the shader lookup, shader stays null and draw returns false.
     */
    public void load(String file, ShaderManager shaderManager){
        AssetManager assetManager;
        InputStream inputStream = null;
        try {
            assetManager = shaderManager.context.getAssets();
            inputStream = assetManager.open(file);

            // Conversion triangulates faces and makes the data vertex-indexed, so one index array
            // addresses both positions and texture coordinates.
            final Obj obj = ObjUtils.convertToRenderable(ObjReader.read(inputStream));
            // Prepare the triangle data for the shader
            if (obj != null) {
                VERTICES = ObjData.getVertices(obj);
                TRIANGLES_INDICE = ObjData.getFaceVertexIndices(obj);
                // After triangulation each face is a triangle, so draw issues NUM_TRIANGLES times
                // 3 indices; a quad gives 2 faces and 6 indices.
                NUM_TRIANGLES = obj.getNumFaces();
                // Two components per coordinate, matching the size 2 pointer set up for a_texCoord
                // in draw.
                TEX_COORD = ObjData.getTexCoords(obj, 2);
            }

            shader = shaderManager.getShaderV2(shaderName);

        } catch (Exception e) {
            Core.console.LogError("GraphicsError: failed to load " + file + " cause: " + e.toString());
        } finally {
            try { if (inputStream != null) inputStream.close(); } catch (IOException ignored) { }
        }
    }
    //Renderiza ( obviamente )
    public boolean draw(int tex, ShaderManager shaderManager, float rect_width, float rect_height, float rect_desl_x, float rect_desl_y){
        // Passes no tint and no rotation, so the mesh is drawn with diffuseColor 1,1,1,1 and is
        // only translated and scaled.
        return draw(tex, null, shaderManager, rect_width, rect_height, rect_desl_x, rect_desl_y, null);
    }
    public boolean draw(int tex, ColorINT col, ShaderManager shaderManager, float rect_width, float rect_height, float rect_desl_x, float rect_desl_y, Quaternion rotation){

        if(shader != null) {
            int mProgram = getProgram(shader);

            // Add program to OpenGL ES environment
            GLES202.glUseProgram(mProgram);

            int mPositionHandle = GLES202.glGetAttribLocation(mProgram, "vPosition");

            // Enable a handle to the triangle vertices
            GLES20.glEnableVertexAttribArray(mPositionHandle);

            // Prepare the triangle coordinate data
            GLES20.glVertexAttribPointer(
                    mPositionHandle, COORDS_PER_VERTEX,
                    GLES20.GL_FLOAT, false,
                    vertexStride, VERTICES);

            int mTexCoordLoc = GLES202.glGetAttribLocation(mProgram, "a_texCoord");

            // Enable a handle to the texture coordinates
            GLES20.glEnableVertexAttribArray(mTexCoordLoc);

            // Prepare the texture coordinate data
            GLES20.glVertexAttribPointer(
                    mTexCoordLoc, 2,
                    GLES20.GL_FLOAT, false,
                    0, TEX_COORD);

            // The sampler uniform is set to unit 0 and the texture is bound on unit 0, so the two
            // must change together.
            int texAttribute = GLES202.glGetUniformLocation(mProgram, "albedoTexture");
            GLES202.glUniform1i(texAttribute, 0);
            GLES202.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES202.glBindTexture(GLES20.GL_TEXTURE_2D, tex);

            int diffuseColor = GLES202.glGetUniformLocation(mProgram, "diffuseColor");
            if(col != null) {
                GLES202.glUniform4f(diffuseColor, col.getFRed(), col.getFGreen(), col.getFBlue(), col.getFAlpha());
            }else{
                GLES202.glUniform4f(diffuseColor, 1,1,1,1);
            }

            // The matrix returned is the shared positionMatrix array, rebuilt on every call.
            int mmMatrixH = GLES202.glGetUniformLocation(mProgram, "uMMatrix");
            // Apply the model transformation
            GLES202.glUniformMatrix4fv(mmMatrixH, 1, false, getModelMatrix(rect_width, rect_height, rect_desl_x, rect_desl_y, rotation), 0);

            // Draw the square
            GLES20.glDrawElements( GLES20.GL_TRIANGLES,  NUM_TRIANGLES * 3,  GLES20.GL_UNSIGNED_INT,  TRIANGLES_INDICE);

            // Disable vertex array
            GLES20.glDisableVertexAttribArray(mPositionHandle);
            GLES20.glDisableVertexAttribArray(mTexCoordLoc);

            // True only means the draw was issued; GL errors are not read here.
            return true;
        }else{
            return false;
        }
    }

    /**
     * Only activates the program, building it if needed. No attributes or uniforms are set.
     */
    public boolean attributes(ShaderManager shaderManager){
        if(shader == null) return false;
        GLES202.glUseProgram(getProgram(shader));
        return true;
    }

    /**
     * The matrix is built as translate, then optional rotation, then scale, so vertices are scaled
     * first and moved last. The offset maps 0 to the top-left corner of clip space: offsets 0.25,
     * 0.25 translate by -0.5, 0.5, and 0.5 on both axes reaches the center. Width and height scale
     * the mesh's own units.
     */
    public float[] getModelMatrix(float rect_width, float rect_height, float rect_desl_x, float rect_desl_y, Quaternion rotation){
        // rotationMatrix is reset to identity only below Android M. On newer versions it keeps
        // whatever it held before MatrixUtils.rotate runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Matrix.setIdentityM(rotationMatrix, 0);
        }
        Matrix.setIdentityM(positionMatrix, 0);
        Matrix.translateM(positionMatrix, 0, -1 + rect_desl_x * 2, 1 + -rect_desl_y * 2, 0);
        if(rotation != null) {
            MatrixUtils.rotate(positionMatrix, rotationMatrix, rotation);
        }
        MatrixUtils.scale(positionMatrix, rect_width, rect_height, 1.0f);

        return positionMatrix;
    }

    public int getProgram(){
        return getProgram(shader);
    }
    public int getProgram(ShaderV2 shader){
        // A different shader name causes a full rebuild that overwrites mProgram.
        if (shaderLoadedInOGL && shader.name.equals(loadedShader)) {
            return mProgram;
        }
        // Shader objects come from OGLRenderer.loadShader, with each stage's source taken from
        // ShaderV2.
        int vertexShader = OGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, shader.getVertexCode());
        int fragmentShader = OGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, shader.getFragmentCode());
        mProgram = GLES20.glCreateProgram();             // create empty OpenGL ES Program
        GLES20.glAttachShader(mProgram, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(mProgram);
        shaderLoadedInOGL = true;
        loadedShader = shader.name;

        return mProgram;
    }
}
