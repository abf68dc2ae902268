package com.obdetix.tinyboxing.Core.Components;

public class JCompiller {

    /**
     * Classes in these packages belong to the engine, its script API or the platform: they are
     * never script classes.
     */
    private static final String[] NOT_SCRIPTS = {"java.", "javax.", "android.", "JAVARuntime.", "com.obdetix.tinyboxing."};

    /**
     * The script class of that name among the classes the app holds, or null when there is none.
     */
    public Class trySearchClass(String className) {
        if (className == null) {
            return null;
        }
        for (String prefix : NOT_SCRIPTS) {
            if (className.startsWith(prefix)) {
                return null;
            }
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
