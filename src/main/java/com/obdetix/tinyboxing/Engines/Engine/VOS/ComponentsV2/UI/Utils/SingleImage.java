package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.Utils;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;

/**
 * One image of a UI component that draws several (as UIProgressBar): a file tinted by color.
 */
public class SingleImage {
    @Expose
    public String imageFile;
    @Expose
    public ColorINT color;
}
