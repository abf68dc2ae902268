/*
 * Keeps the edges, rotation and layer of a deprecated first-format UI rect; upgrade copies all six
 * into a new UIRect.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIRect;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Quaternion.Quaternion;

import java.io.Serializable;

@Deprecated
public class V1LoaderUIRect implements Serializable {

    /**
     * Default edges differ by 100 per axis: right minus left is 200 - 100, and bottom minus top
     * likewise.
     */
    @Expose public int left = 100;
    @Expose public int right = 200;
    @Expose public int top = 100;
    @Expose public int bottom = 200;
    @Expose public Quaternion rotation = Quaternion.zero();
    @Expose public int layer;

    public UIRect upgrade() {
        return new UIRect(left, right, top, bottom, rotation, layer);
    }
}
