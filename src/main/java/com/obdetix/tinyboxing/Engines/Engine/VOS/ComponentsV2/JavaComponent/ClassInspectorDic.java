package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.JavaComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * The ClassInspector entries, tried in order; the first that matches a class handles it.
 */
public class ClassInspectorDic {
    // TODO(scripts): entries for the script API types a script field can hold
    public static final List<ClassInspectorEntry> classes = new ArrayList<>();
}
