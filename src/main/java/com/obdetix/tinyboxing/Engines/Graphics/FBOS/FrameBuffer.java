/*
 * Render target whose color and depth textures come from a TextureManager. Its size is a
 * percentage of a given size, lowered by one on any axis where Mathf.isPar rejects it. The
 * constructor creates both textures and then the underlying FBO. bind recomputes the size and,
 * when it changed, recreates the textures and the FBO before attaching the textures and setting
 * the viewport. The public width and height hold the last size used for the textures.
 */
package com.obdetix.tinyboxing.Engines.Graphics.FBOS;

import android.opengl.GLES20;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.TextureManager;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.Mathf;

public class FrameBuffer extends FBO{

    public int width;
    public int height;
    public Texture color;
    public Texture depth;
    TextureManager textureManager;
    public boolean isClear = false;

    public FrameBuffer(int width, int height, TextureManager textureManager, int cameraPercentage){
        this.textureManager = textureManager;
        // Example: width 1366 at 50 percent gives 683, and if Mathf.isPar(683) is false it becomes
        // 682.
        width = (int) (width * ((float)cameraPercentage * 0.01f));
        height = (int) (height * ((float)cameraPercentage * 0.01f));

        if(!Mathf.isPar(width)){
            width -= 1;
        }
        if(!Mathf.isPar(height)){
            height -= 1;
        }

        this.width = width;
        this.height = height;

        color = textureManager.addColorTexture(width, height);
        depth = textureManager.addDepthTexture(this.width, this.height);
        super.createFBO(this.width, this.height);
    }
    /**
     * Only the FBO and its depth renderbuffer are rebuilt here, and deleteFBO also sets the
     * viewport to this size; bind recreates the textures first.
     */
    public void resize(int width, int heigh){
        deleteFBO(width, heigh);
        createFBO(width, heigh);
    }
    public void bind(int width, int height, int cameraPercentage){
        width = (int) (width * ((float)cameraPercentage * 0.01f));
        height = (int) (height * ((float)cameraPercentage * 0.01f));

        if(!Mathf.isPar(width)){
            width -= 1;
        }
        if(!Mathf.isPar(height)){
            height -= 1;
        }

        // A matching scaled size skips reallocation. With no textureManager the textures and
        // stored size stay unchanged, while the viewport still takes the new size.
        if(this.width != width || this.height != height){
            if(textureManager != null){
                color = textureManager.recreateColorTexture(color, width, height);
                depth = textureManager.recreateDepthTexture(depth, width, height);
                resize(width, height);
                this.width = width;
                this.height = height;
            }
        }
        super.bindFBO(color.ID, depth.ID, width, height);
    }
    public void unbind(int width, int heigh){
        super.unbindFBO(width, heigh);
    }
    /**
     * Passing 100 keeps the stored size, so no resize happens. The FBO is left bound after
     * clearing color and depth.
     */
    public void clear(){
        bind(width, height, 100);
        GLES202.glClearColor(0.0f, 0.0f, 0.5f, 1f);
        GLES202.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }
    public void delete(){
        deleteFBO(width, height);
    }
}
