/*
 * Draws textured rectangles in normalized screen coordinates, using a mesh read from an OBJ asset
 * and a shader taken from a ShaderManager. All of its state is static. The expected order is: load
 * fills the mesh buffers and the shader, attributes makes the program current and binds the
 * position and texture-coordinate arrays, draw runs once per rectangle, and disableAttributes
 * undoes the array binding. getProgram links a GL program on first use and caches it by shader
 * name, rebuilding it when the name changes. positionMatrix and rotationMatrix are shared scratch
 * arrays, so an array returned by one call is overwritten by the next.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import android.opengl.GLES20;
import android.opengl.Matrix;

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

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class QuadImage {
    private static final int COORDS_PER_VERTEX = 3;

    /**
     * Filled by load and null until a load succeeds.
     */
    private static FloatBuffer VERTICES = null;
    private static IntBuffer TRIANGLES_INDICE = null;
    /**
     * Face count of the triangulated OBJ. Each face has 3 indices, hence NUM_TRIANGLES * 3 in
     * draw: 2 faces give 6 indices.
     */
    private static int NUM_TRIANGLES;
    /**
     * Two floats per vertex, with v flipped, as requested by the true argument to getTexCoords.
     */
    private static FloatBuffer TEX_COORD = null;

    /**
     * Three floats of 4 bytes each, giving 12 bytes between vertices.
     */
    private static int vertexStride = COORDS_PER_VERTEX * 4;

    public static float[] positionMatrix = new float[16];
    public static boolean shaderLoadedInOGL = false;
    public static ShaderV2 shader = null;
    /**
     * Program linked by getProgram. It is valid only while shaderLoadedInOGL is true.
     */
    public static int mProgram;

    /**
     * Name passed to getShaderV2. load(file, name, shaderManager) replaces it.
     */
    private static String shaderName = "Engine/FullScreenQuad/FullScreenQuad";

    /**
     * Name of the shader that mProgram was linked from. getProgram compares it to decide whether
     * to relink.
     */
    public static String loadedShader;

    /**
     * One shared instance that attributes reuses, updating its locations on each call.
     */
    public static QuadImageAttributes quadImageAttributes = null;

    /**
     * Draws with an opaque white color and no rotation.
     */
    public static boolean draw(int tex,
                               ShaderManager shaderManager,
                               float rect_width,
                               float rect_height,
                               float rect_desl_x,
                               float rect_desl_y){
        return draw(tex,null,shaderManager,rect_width,rect_height,rect_desl_x,rect_desl_y,null);
    }

    public static boolean draw(int tex,
                               ColorINT color,
                               ShaderManager shaderManager,
                               float rect_width,
                               float rect_height,
                               float rect_desl_x,
                               float rect_desl_y,
                               Quaternion rotation){
        // Returns false without drawing when neither load nor attributes has set a shader.
        ShaderV2 shader = QuadImage.shader;
        if (shader != null) {
            int mProgram = getProgram(shader);
            int texAttribute = GLES202.glGetUniformLocation(mProgram, "albedoTexture");
            // Points the sampler at unit 0, matching GL_TEXTURE0 below. The program must already
            // be current, as attributes makes it, because uniform calls act on the current
            // program.
            GLES202.glUniform1i(texAttribute, 0);
            GLES202.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES202.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
            int diffuseColor = GLES202.glGetUniformLocation(mProgram, "diffuseColor");
            if(color != null){
                GLES202.glUniform4f(diffuseColor,color.getFRed(),color.getFGreen(),color.getFBlue(),color.getFAlpha());
            }else{
                GLES202.glUniform4f(diffuseColor,1,1,1,1);
            }

            int mmMatrixH = GLES202.glGetUniformLocation (mProgram, "uMMatrix");
            // Uploads one 4x4 matrix, not transposed.
            GLES202.glUniformMatrix4fv(mmMatrixH, 1, false, getModelMatrix(rect_width,rect_height,rect_desl_x,rect_desl_y,rotation), 0);

            // Calls GLES20 directly, so this draw does not go through GLES202's OGL instance.
            // 32-bit indices need the OES_element_index_uint extension on GLES 2.0.
            GLES20.glDrawElements(
                    GLES20.GL_TRIANGLES, NUM_TRIANGLES * 3,
                    GLES20.GL_UNSIGNED_INT, TRIANGLES_INDICE);
            return true;
        }
        return false;
    }

    public static QuadImageAttributes attributes(ShaderManager shaderManager){
        // The shader is fetched once and not fetched again while it is non-null.
        if (shader == null && shaderManager != null) {
            shader = shaderManager.getShaderV2(shaderName);
        }
        ShaderV2 shader = QuadImage.shader;
        if (shader != null) {
            int mProgram = getProgram(shader);
            GLES202.glUseProgram(mProgram);

            int mPositionHandle = GLES202.glGetAttribLocation(mProgram, "vPosition");
            // glGetAttribLocation returns -1 for an attribute the program lacks, so that array is
            // left untouched.
            if (mPositionHandle >= 0) {
                GLES20.glEnableVertexAttribArray(mPositionHandle);
                GLES20.glVertexAttribPointer(
                        mPositionHandle,
                        3,
                        GLES20.GL_FLOAT,
                        false,
                        vertexStride,
                        VERTICES
                );
            }
            int mTexCoordLoc = GLES202.glGetAttribLocation(mProgram, "a_texCoord");
            if (mTexCoordLoc >= 0) {
                GLES20.glEnableVertexAttribArray(mTexCoordLoc);
                // A stride of 0 reads the texture coordinates as tightly packed pairs.
                GLES20.glVertexAttribPointer ( mTexCoordLoc, 2, GLES20.GL_FLOAT,
                        false,
                        0,
                        TEX_COORD);
            }
            if(quadImageAttributes == null){
                quadImageAttributes = new QuadImageAttributes(mPositionHandle,mTexCoordLoc);
            }else{
                quadImageAttributes.position = mPositionHandle;
                quadImageAttributes.uv = mTexCoordLoc;
            }
            return quadImageAttributes;
        }
        return null;
    }

    /**
     * Pass the object attributes returned. Only locations of 0 or more are disabled.
     */
    public static void disableAttributes(QuadImageAttributes quadImageAttributes){
        if(quadImageAttributes != null) {
            if (quadImageAttributes.position >= 0) {
                GLES20.glDisableVertexAttribArray(quadImageAttributes.position);
            }
            if (quadImageAttributes.uv >= 0) {
                GLES20.glDisableVertexAttribArray(quadImageAttributes.uv);
            }
        }
    }

    public static float[] rotationMatrix = new float[16];

    /**
     * Builds the model matrix in the shared positionMatrix and returns it, so callers must use it
     * before the next call. For example, rect_desl_x = 0 and rect_desl_y = 0 translate to (-1, 1),
     * the top-left corner of clip space, and 0.5 and 0.5 translate to the center (0, 0).
     */
    public static float[] getModelMatrix(float rect_width,
                                         float rect_height,
                                         float rect_desl_x,
                                         float rect_desl_y,
                                         Quaternion rotation) {
        Matrix.setIdentityM(rotationMatrix,0);
        Matrix.setIdentityM(positionMatrix, 0);
        // map the 0..1 screen offset to -1..1 clip space, with y pointing down
        Matrix.translateM(positionMatrix, 0,
                rect_desl_x * 2.0f - 1.0f,
                -rect_desl_y * 2.0f + 1.0f,
                0);
        MatrixUtils.scale(positionMatrix, rect_width, rect_height, 1.0f);
        if(rotation != null) {
            MatrixUtils.rotate(positionMatrix, rotationMatrix, rotation);
        }
        return positionMatrix;
    }
    /**
     * Returns the shared rotationMatrix, left as identity when rotation is null.
     */
    public static float[] getRotMatrix(Quaternion rotation){
        Matrix.setIdentityM(rotationMatrix,0);
        if(rotation != null) {
            MatrixUtils.rotate(rotationMatrix, rotation);
        }
        return rotationMatrix;
    }

    public static int getProgram(){
        return getProgram(shader);
    }
    /**
     * shader must not be null, because its name is read. A first call for "A" links a program. A
     * later call for "A" reuses it. A call for "B" deletes A's program and links B's. Either way,
     * the cached static mProgram is returned.
     */
    public static int getProgram(ShaderV2 shader) {
        if(shaderLoadedInOGL && shader.name.equals(loadedShader)){
        }else {
            // The program built for the previous shader is dropped, with its shaders.
            if(shaderLoadedInOGL) GLES20.glDeleteProgram(QuadImage.mProgram);
            int vertexShader = OGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, shader.getVertexCode());
            int fragmentShader = OGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, shader.getFragmentCode());

            int mProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(mProgram, vertexShader);
            GLES20.glAttachShader(mProgram, fragmentShader);
            GLES20.glLinkProgram(mProgram);
            // Deleting shaders that are attached only flags them, and GL frees them when the
            // program is deleted.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            QuadImage.mProgram = mProgram;
            shaderLoadedInOGL = true;
            loadedShader = shader.name;
        }
        return mProgram;
    }

    public static void load(String file, String name, ShaderManager shaderManager){
        // The new name takes effect in the getShaderV2 call inside load.
        shaderName = name;
        load(file, shaderManager);
    }

    /**
     * A failure is told through the console. After it the previous mesh buffers, and possibly the
     * previous shader, stay in place.
     */
    public static void load(String file, ShaderManager shaderManager){
        // try-with-resources closes the asset stream even when parsing fails.
        try (InputStream is = shaderManager.context.getAssets().open(file)) {
            Obj obj = ObjReader.read(is);
            obj = ObjUtils.convertToRenderable(obj);
            if (obj != null) {
                VERTICES = ObjData.getVertices(obj);
                TRIANGLES_INDICE = ObjData.getFaceVertexIndices(obj);
                NUM_TRIANGLES = obj.getNumFaces();
                TEX_COORD = ObjData.getTexCoords(obj, 2, true);
            }
            // The shader is fetched again from the current shaderName after every load that gets
            // this far.
            shader = shaderManager.getShaderV2(shaderName);
        } catch (Exception e){
            Core.console.LogError("GraphicsError: failed to load " + file + " cause: " + e.toString());
        }
    }

}
