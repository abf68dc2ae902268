/*
 * Declares loading a String from one path, or from a local and an internal path.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

public interface LTInterface {
    String load(String file_internal);
    String load(String local, String internal);
}
