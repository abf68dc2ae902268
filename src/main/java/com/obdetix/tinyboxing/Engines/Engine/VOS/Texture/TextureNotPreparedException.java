/*
 * Unchecked exception that Texture throws when pixel access or apply() is called before a bitmap
 * exists.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Texture;

public class TextureNotPreparedException extends RuntimeException {

    public TextureNotPreparedException(String message) {
        super(message);
    }

}
