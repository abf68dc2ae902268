/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: declarations only, to be filled by issue [dae].
 */
package org.andresoviedo.android_3d_model_engine.services.collada;

import org.andresoviedo.android_3d_model_engine.services.LoadListener;

import java.io.InputStream;
import java.util.List;

public class ColladaLoader {

    /**
     * The image file names of the COLLADA document's library_images.
     */
    public static List<String> getImages(InputStream is) {
        return null; // TODO(dae)
    }

    /**
     * Reads the COLLADA document; null when nothing was loaded.
     */
    public static ModelLoaderResult load(InputStream is, LoadListener listener) {
        return null; // TODO(dae)
    }
}
