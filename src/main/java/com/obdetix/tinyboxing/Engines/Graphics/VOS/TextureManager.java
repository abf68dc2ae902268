/*
 * Keeps the engine's 2D textures in one shared, synchronized list, so a path is loaded once and
 * its entry is reused. loadTexture only queues a texture; later, each preRender call lets every
 * texture update itself and, for those flagged scheduledOpenglUpload, runs loadTextureToOpengl to
 * create or refresh the GL texture. Depth and color render targets are instead created at once
 * with empty GL storage. Until glGenTextures replaces it, a texture's ID holds a value from the
 * texturesCreated counter. All GL calls here need a current GL context on the calling thread.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.google.gson.Gson;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.TexConfig;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.Mathf;
import com.obdetix.tinyboxing.Utils.ListTryGet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextureManager
{
    public Context context;
    /**
     * for-each iteration over this synchronized list must hold the list's lock, as loadTexture
     * does. destroy sets the field to null, which preRender checks for and loadTexture repairs by
     * making a new list.
     */
    private transient List<Texture> textures2d = Collections.synchronizedList(new ArrayList<Texture>());
    /**
     * Returned by loadTexture for a null or empty path; it stays null until addPinkTexture runs
     * and is cleared again by removeAll and destroy.
     */
    public Texture pinkTexture;
    /**
     * Source of the IDs from calculateID; removeAll and destroy reset it to 0, so numbering
     * restarts at 1.
     */
    private int texturesCreated;

    public TextureManager(Context context)
    {
        this.texturesCreated = 0;
        this.context = context;
    }

    /**
     * The size is read again on each pass, so entries added during the loop are visited too; a
     * null from tryGet is skipped.
     */
    public void preRender(Engine engine, Context context)
    {
        if(this.textures2d == null)
            return;

        for(int i = 0; i < this.textures2d.size(); i++)
        {
            Texture tex = ListTryGet.tryGet(i, this.textures2d);
            if(tex != null)
            {
                tex.update(engine, context);

                // The flag is cleared only after the upload, so each scheduled upload runs once.
                // isLoaded becomes true even when the upload logged a failure; only loadedInOpenGL
                // tells those two apart.
                if(tex.scheduledOpenglUpload.get())
                {
                    this.loadTextureToOpengl(tex);
                    tex.scheduledOpenglUpload.set(false);
                    tex.isLoaded.set(true);
                }
            }
        }
    }

    /**
     * Has two paths: when isValidID is false, it makes a GL name, sets filter and wrap, uploads
     * level 0 and may build mipmaps. Otherwise it overwrites the existing storage with
     * texSubImage2D, which needs the bitmap to fit inside the size first uploaded.
     */
    private void loadTextureToOpengl(Texture texture)
    {
        Bitmap img = texture.prepareImage(this.context);

        // These checks only print a message; the upload goes on either way.
        if(!Mathf.isPar(texture.width)) System.out.println("NOT PAR TEXTURE DETECTED " + texture.width);
        if(!Mathf.isPar(texture.height)) System.out.println("NOT PAR TEXTURE DETECTED " + texture.height);

        if(!texture.isValidID)
        {
            // The array starts with the placeholder ID, but glGenTextures overwrites element 0
            // with a real GL name, and that name replaces the ID.
            int[] names = new int[]{texture.ID};
            GLES20.glGenTextures(1, names, 0);
            texture.ID = names[0];

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.ID);

            // Order of precedence: forcedTexConfig, then a cached texConfig, then JSON read from
            // the texture's file path plus ".config" (for "a.png", "a.png.config"), then a
            // default. The loaded or default config is cached in texConfig, so later uploads skip
            // the file read.
            TexConfig config;
            if(texture.forcedTexConfig != null)
                config = texture.forcedTexConfig;
            else if(texture.texConfig != null)
                config = texture.texConfig;
            else
            {
                try
                {

                    texture.texConfig = new Gson().fromJson(Core.classExporter.loadJson(texture.file + ".config", this.context), TexConfig.class);
                }
                catch(Exception e) { }
                // A missing or unreadable config falls back to a default TexConfig, so config is
                // never null below.
                if(texture.texConfig == null)
                    texture.texConfig = new TexConfig();

                config = texture.texConfig;
            }

            // Without mipmaps, BiLinear and TriLinear set the same parameters; they differ only in
            // the minifying mipmap mode. The magnifying filter never uses mipmaps.
            switch(config.filter)
            {
                case Nearest:
                {
                    if(config.genMipmaps)
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST_MIPMAP_NEAREST);
                    else
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);

                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                }
                break;
                case BiLinear:
                {
                    if(config.genMipmaps)
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
                    else
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                }
                break;
                case TriLinear:
                {
                    if(config.genMipmaps)
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
                    else
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                }
                break;
            }

            // The same wrap mode is applied to both the S and T axes.
            switch(config.wrap)
            {
                case Clamp:
                {
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                }
                break;
                case Repeat:
                {
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
                }
                break;
                case MirrorRepeat:
                {
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_MIRRORED_REPEAT);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_MIRRORED_REPEAT);
                }
                break;
            }

            // The bitmap fills level 0, and glGenerateMipmap must come after it, because the
            // smaller levels are built from level 0.
            if(img != null)
            {
                try
                {
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
                    texture.loadedInOpenGL = true;

                    if(config.genMipmaps)
                        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                }
                catch(Exception e)
                {
                    texture.loadedInOpenGL = false;
                    texture.recycle();
                    Core.console.LogError("GraphicsError: failed to load texture " + texture.file + " cause: " + e.toString());
                }
            }
            else
            {
                texture.loadedInOpenGL = false;
                Core.console.LogError("GraphicsError: failed to load texture " + texture.file);
            }

            // Runs after both success and failure. isValidID becomes true even after a failed
            // upload, so the next scheduled upload of this texture takes the sub-image branch.
            texture.recycle();
            texture.isValidID = true;
            // Unbinding keeps later GL texture calls from changing this texture.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        else if(img != null)
        {
            // Mipmaps are rebuilt here whatever config.genMipmaps says.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.ID);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, img);
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * Pre-increments, so the first call after construction or a reset returns 1, then 2, and so
     * on.
     */
    public int calculateID()
    {
        this.texturesCreated++;
        return this.texturesCreated;
    }


    /**
     * Matches by exact string equality on the file path. A new texture is only added to the list
     * and flagged pendingLoad; no GL work happens here.
     */
    public Texture loadTexture(String path)
    {
        if(path == null || path.isEmpty())
            return this.pinkTexture;

        if(this.textures2d != null)
        {
            // The lock covers only the search. It is released before the new texture is added.
            synchronized(this.textures2d)
            {
                for(Texture texture : this.textures2d)
                {
                    if(texture != null && texture.file != null && texture.file.equals(path))
                    {
                        return texture;
                    }
                }
            }
        }
        else
            this.textures2d = Collections.synchronizedList(new ArrayList<Texture>());

        Texture tex = new Texture(path);
        tex.file = path;
        tex.ID = this.calculateID();
        tex.type = Texture.Type.Normal;
        tex.isOnController = true;

        this.textures2d.add(tex);

        //Adjuntando la textura al nuevo sistema de carga
        tex.pendingLoad.set(true);

        return tex;
    }

    /**
     * Adds with no duplicate check; a null argument is ignored.
     */
    public void addTexture(Texture texture)
    {
        if(texture != null)
        {
            texture.isOnController = true;
            this.textures2d.add(texture);
        }
    }

    /**
     * Gives width by height depth storage (unsigned short, no data) and marks it loaded at once,
     * because nothing is ever uploaded into it. Only the minifying filter and the wrap modes are
     * set.
     */
    public Texture addDepthTexture(int width, int height)
    {
        Texture res = new Texture();

        res.ID = this.calculateID();
        res.type = Texture.Type.Depth;
        res.loadedInOpenGL = true;
        this.textures2d.add(res);

        // The counter value seeds the array, and the GL name written back then replaces it as the
        // ID.
        int[] names = new int[]{res.ID};
        GLES20.glGenTextures(1, names, 0);
        res.ID = names[0];
        res.isValidID = true;

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, res.ID);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_DEPTH_COMPONENT, width, height, 0, GLES20.GL_DEPTH_COMPONENT, GLES20.GL_UNSIGNED_SHORT, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return res;
    }

    /**
     * Same steps as addDepthTexture, but with RGBA unsigned-byte storage.
     */
    public Texture addColorTexture(int width, int height)
    {
        Texture res = new Texture();

        res.ID = this.calculateID();
        res.type = Texture.Type.Color;
        res.loadedInOpenGL = true;
        this.textures2d.add(res);

        int[] names = new int[]{res.ID};
        GLES20.glGenTextures(1, names, 0);
        res.ID = names[0];
        res.isValidID = true;

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, res.ID);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return res;
    }

    /**
     * removeOnListToo is false, so only the GL name is deleted; the old Texture object stays in
     * the list.
     */
    public Texture recreateColorTexture(Texture current, int width, int height)
    {
        this.removeTexture(current, 0, false);
        return this.addColorTexture(width, height);
    }

    public Texture recreateDepthTexture(Texture current, int width, int height)
    {
        this.removeTexture(current, 0, false);
        return this.addDepthTexture(width, height);
    }

    /**
     * Deletes every GL name in one batch, then empties the list and resets the fallback texture
     * and the counter.
     */
    public void removeAll()
    {
        // A null entry, or a queued texture whose ID is not yet a GL name, leaves 0 in the array,
        // and glDeleteTextures ignores 0.
        int[] dels = new int[this.textures2d.size()];
        for(int i = 0; i < textures2d.size(); i++)
            if(this.textures2d.get(i) != null && this.textures2d.get(i).isValidID)
                dels[i] = this.textures2d.get(i).ID;
        GLES20.glDeleteTextures(dels.length, dels, 0);
        this.textures2d.clear();
        this.pinkTexture = null;
        this.texturesCreated = 0;
    }

    /**
     * On an exception this retries up to three more times, with tries starting at 0. The list
     * entry is matched by identity, not by equals.
     */
    public void removeTexture(Texture texture, int tries, boolean removeOnListToo)
    {
        // A null texture is ignored.
        if(texture == null)
            return;

        try
        {
            if(removeOnListToo)
            {
                int index = -1;
                for(int i = 0; i < this.textures2d.size(); i++)
                    if(this.textures2d.get(i) == texture)
                        index = i;

                // The size check guards the removal in case the list shrank after the index was
                // found.
                if(index >= 0 && this.textures2d.size() > index)
                    this.textures2d.remove(index);
            }

            // A texture that never got a GL name passes 0, which glDeleteTextures ignores.
            int[] dels = new int[]{texture.isValidID ? texture.ID : 0};
            GLES20.glDeleteTextures(1, dels, 0);
        }
        catch(Exception e)
        {
            if(tries < 3)
                this.removeTexture(texture, tries + 1, removeOnListToo);
        }
    }

    /**
     * Goes through loadTexture, so the texture is found again by path or queued like any other.
     * The extra increment makes the counter skip a value: if the pink texture gets ID 1, the
     * counter becomes 2 and the next calculateID returns 3.
     */
    public Texture addPinkTexture()
    {
        Texture tex = this.loadTexture("@@ASSET@@/Engine/Textures/texture_notfound.jpg");
        this.pinkTexture = tex;
        this.texturesCreated++;
        return tex;
    }

    /**
     * removeAll must run while the list still exists; afterwards preRender returns at once and
     * loadTexture builds a new list.
     */
    public void destroy()
    {
        this.context = null;
        this.removeAll();
        this.textures2d = null;
        this.pinkTexture = null;
        this.texturesCreated = 0;
    }
}
