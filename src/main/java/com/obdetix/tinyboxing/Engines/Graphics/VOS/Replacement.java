/*
 * Pairs a literal token with the text that ShaderBuilder.build puts in its place.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

class Replacement{

    public String token;
    public String replaceWith;

    public Replacement(String token, String replaceWith) {
        this.token = token;
        this.replaceWith = replaceWith;
    }
}
