package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Shared static queue of textures being decoded. The list is synchronized, so several loader
 * threads may add and remove entries; each waits until it is at the head.
 */
public class TextureLoaderQueue {

    public static List<Texture> list;

    static {

        list = Collections.synchronizedList(new LinkedList<>());
    }
}
