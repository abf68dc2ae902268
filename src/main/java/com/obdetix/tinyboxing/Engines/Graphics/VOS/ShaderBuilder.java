/*
 * Builds shader text by applying each Replacement in turn as a literal replace-all over the text.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

public class ShaderBuilder {

    public static String build(String baseText, Replacement[] replacementList) {
        String base = baseText;
        for (Replacement r : replacementList) {
            // Order matters, because later tokens see earlier output: "A" to "B" followed by "B"
            // to "C" turns "A" into "C".
            base = base.replace(r.token, r.replaceWith);
        }
        return base;
    }

}
