/*
 * Manages one OpenGL ES 2.0 framebuffer with its own 16-bit depth renderbuffer. createFBO
 * allocates and attaches the renderbuffer, turns on depth test, polygon offset fill and blending
 * with a source-alpha blend function set through GLES202, then returns to the default framebuffer.
 * bindFBO later attaches caller-supplied color and depth textures and sets the viewport. unbindFBO
 * restores the default framebuffer, and deleteFBO frees both GL names. The GL calls need a current
 * GL context on the calling thread.
 */
package com.obdetix.tinyboxing.Engines.Graphics.FBOS;

import android.opengl.GLES20;

import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;

public class FBO{

    private final int[] fboId = new int[1];
    private final int[] renId = new int[1];
    private int width;
    private int height;
    private boolean bindedOnce = false;

    //Cria o objeto fbo
    public void createFBO(int Width, int Height){

        width = Width;
        height = Height;

        GLES20.glGenRenderbuffers(1, renId, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renId[0]);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);

        GLES20.glGenFramebuffers(1, fboId, 0);
        //Faz o bind no modo edição
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId[0]);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renId[0]);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

        // Depth, polygon offset and blend settings are context-wide state, not tied to this
        // framebuffer, so they stay active after the rebind to 0 below.
        GLES20.glClearDepthf(1.0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);

        GLES20.glEnable(GLES20.GL_POLYGON_OFFSET_FILL);

        //Configura o blend para transparencia
        GLES20.glEnable(GLES20.GL_BLEND);
        setNormalBlend();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    }
    public void setNormalBlend(){
        GLES202.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
    public void bindFBO(int colorAttach, int dephtAttach, int texWidth, int texHeight){
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId[0]);

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, colorAttach, 0);
        // This texture replaces the renderbuffer that createFBO attached at the depth attachment
        // point.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_TEXTURE_2D, dephtAttach, 0);
        // The viewport follows the texture size passed in, not the width and height stored by
        // createFBO.
        GLES20.glViewport(0, 0, texWidth, texHeight);
    }
    public void unbindFBO(int width, int height){
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
    }
    /**
     * Unbinds before deleting. fboId and renId keep the deleted names, so createFBO must run again
     * before bindFBO.
     */
    public void deleteFBO(int width, int height){
        bindedOnce = false;
        unbindFBO(width, height);
        GLES20.glDeleteRenderbuffers(1, renId, 0);
        GLES20.glDeleteFramebuffers(1, fboId, 0);
    }
}
