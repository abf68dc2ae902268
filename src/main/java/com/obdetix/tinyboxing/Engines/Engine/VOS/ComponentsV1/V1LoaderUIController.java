/*
 * Wraps the single showBorder flag from a deprecated first-format UI controller and passes it to a
 * new UIController in upgrade.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIController;

import java.io.Serializable;

@Deprecated
public class V1LoaderUIController implements Serializable {

    @Expose public boolean showBorder;

    public UIController upgrade() {
        return new UIController(showBorder);
    }
}
