/*
 * Bundles a transform, a UI image and the engine into one public, mutable record so they can be
 * passed along as a single value; the constructor stores the three references as given.
 */
package com.obdetix.tinyboxing.Engines.Engine.Pipelines.Render;

import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIImage;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Transform.Transform;

public class GUIRPL {
    public Transform transform;
    public UIImage uiImage;
    public Engine engine;

    public GUIRPL(Transform transform, UIImage uiImage, Engine engine) {
        this.transform = transform;
        this.uiImage = uiImage;
        this.engine = engine;
    }
}
