package com.obdetix.tinyboxing.Core.Components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The engine console. Every line it receives is printed and kept in lines, in the order it
 * arrived, so that a host can show them later. LogError lines start with "E: ", Log lines with
 * "I: ".
 */
public class Console {

    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

    public void Log(String text) {
        add("I: " + text);
    }

    public void LogError(String text) {
        add("E: " + text);
    }

    /**
     * A copy of the lines received so far.
     */
    public List<String> getLines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    private void add(String line) {
        lines.add(line);
        System.out.println(line);
    }
}
