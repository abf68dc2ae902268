/*
 * Keeps the image file path and ColorINT color of a deprecated first-format UI image; upgrade
 * passes both, null or not, to a new UIImage.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIImage;

import java.io.Serializable;

@Deprecated
public class V1LoaderUIImage implements Serializable {

    @Expose public String imageFile;
    @Expose public ColorINT color;

    public UIImage upgrade() {
        return new UIImage(imageFile, color);
    }
}
