package com.obdetix.tinyboxing.Utils;

/**
 * File extensions (without the dot) of each format.
 */
public class FormatDictionaries {
    public static final String[] TIF = {"tif", "tiff"};
    public static final String[] TGA = {"tga"};

    /**
     * True when extension is one of the format's extensions, ignoring case.
     */
    public static boolean formatMatch(String extension, String[] format) {
        for (String entry : format) {
            if (entry.equalsIgnoreCase(extension)) return true;
        }
        return false;
    }
}
