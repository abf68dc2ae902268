package com.obdetix.tinyboxing.Utils.StringFunctions;

import java.util.UUID;

/**
 * File path helpers; paths use '/'.
 */
public class StringUtils {

    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * The part before the last '/', without it: "a/b/c.png" gives "a/b". "" when there is no '/'.
     */
    public static String getFileFolder(String file) {
        int slash = file.lastIndexOf('/');
        return slash < 0 ? "" : file.substring(0, slash);
    }

    /**
     * The part after the last '/': "a/b/c.png" gives "c.png".
     */
    public static String getFileName(String file) {
        return file.substring(file.lastIndexOf('/') + 1);
    }

    /**
     * As getFileName, without its extension when withoutExtension is true: "a/c.png" gives "c".
     */
    public static String getFileName(String file, boolean withoutExtension) {
        String name = getFileName(file);
        return withoutExtension ? removeExtension(name) : name;
    }

    /**
     * Drops the last '.' of the file name and what follows: "a/c.png" gives "a/c".
     */
    public static String removeExtension(String file) {
        int dot = file.lastIndexOf('.');
        return dot > file.lastIndexOf('/') ? file.substring(0, dot) : file;
    }

    /**
     * The extension without its dot: "a/c.png" gives "png"; "" when there is none.
     */
    public static String getExtensionName(String file) {
        int dot = file.lastIndexOf('.');
        return dot > file.lastIndexOf('/') ? file.substring(dot + 1) : "";
    }
}
