package com.obdetix.tinyboxing.Core.Components;

public class JCompiller {

    /**
     * The class of that name, or null when there is none.
     */
    public Class trySearchClass(String className) {
        // TODO(scripts): also search the classes compiled from the project's scripts.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
