package com.obdetix.tinyboxing.Engines.Utils.Mathematicals;

import com.obdetix.tinyboxing.Engines.Engine.VOS.OffHeap.BufferUtils;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector2;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Mathf {

    /**
     * Arguments in the order (min, value, max).
     */
    public static int clamp(int min, int value, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Arguments in the order (min, value, max).
     */
    public static float clamp(float min, float value, float max) {
        return Math.max(min, Math.min(value, max));
    }

    public static float clampMin(float min, float value) {
        return Math.max(min, value);
    }

    public static float maxFromTwo(float a, float b) {
        return Math.max(a, b);
    }

    /**
     * True for an even number ("par").
     */
    public static boolean isPar(int value) {
        return value % 2 == 0;
    }

    public static float toRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    /**
     * Maps value linearly from [inMin, inMax] to [outMin, outMax], without clamping.
     */
    public static float rangeConverter(float value, float inMin, float inMax, float outMin, float outMax) {
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    /**
     * 0 when the text is not an integer.
     */
    public static int StringToInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rounded to the given number of decimals.
     */
    public static float floatDecimals(float value, int decimals) {
        float factor = (float) Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }

    /**
     * Rounded to the given number of decimals, with a dot as separator: (2.345f, 1) gives "2.3".
     */
    public static String floatToString(float value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /**
     * One Vector3 per xyz triplet; null for a null array.
     */
    public static ArrayList<Vector3> ConvertToVector3Array(float[] array) {
        if (array == null) return null;
        ArrayList<Vector3> list = new ArrayList<>();
        for (int i = 0; i + 2 < array.length; i += 3) {
            list.add(new Vector3(array[i], array[i + 1], array[i + 2]));
        }
        return list;
    }

    /**
     * One Vector3 per triplet; null for a null array.
     */
    public static ArrayList<Vector3> ConvertToVector3Array(int[] array) {
        if (array == null) return null;
        ArrayList<Vector3> list = new ArrayList<>();
        for (int i = 0; i + 2 < array.length; i += 3) {
            list.add(new Vector3(array[i], array[i + 1], array[i + 2]));
        }
        return list;
    }

    /**
     * One Vector2 per pair; null for a null array.
     */
    public static ArrayList<Vector2> ConvertToVector2Array(float[] array) {
        if (array == null) return null;
        ArrayList<Vector2> list = new ArrayList<>();
        for (int i = 0; i + 1 < array.length; i += 2) {
            list.add(new Vector2(array[i], array[i + 1]));
        }
        return list;
    }

    /**
     * A direct, native-order buffer holding the array, at position 0.
     */
    public static FloatBuffer convertFloatArrayToBuffer(float[] array) {
        return BufferUtils.createNativeFloatBuffer(array).toFloatBuffer();
    }

    /**
     * As convertFloatArrayToBuffer, each int stored as a float.
     */
    public static FloatBuffer convertIntArrayToFloatBuffer(int[] array) {
        FloatBuffer buffer = BufferUtils.createNativeFloatBuffer(array.length).toFloatBuffer();
        for (int i = 0; i < array.length; i++) buffer.put(i, array[i]);
        return buffer;
    }

    /**
     * A direct buffer of capacity 0, for the shared empty VBO.
     */
    public static FloatBuffer getEmptyFB() {
        return BufferUtils.createNativeFloatBuffer(0).toFloatBuffer();
    }

    /**
     * Every float of the buffer, from index 0 to its capacity.
     */
    public static float[] toArray(FloatBuffer buffer) {
        float[] array = new float[buffer.capacity()];
        for (int i = 0; i < array.length; i++) array[i] = buffer.get(i);
        return array;
    }

    /**
     * For uv pairs: invertU and invertV replace u with 1 - u and v with 1 - v.
     */
    public static float[] toArray(FloatBuffer buffer, boolean invertU, boolean invertV) {
        float[] array = toArray(buffer);
        for (int i = 0; i + 1 < array.length; i += 2) {
            if (invertU) array[i] = 1 - array[i];
            if (invertV) array[i + 1] = 1 - array[i + 1];
        }
        return array;
    }

    public static int[] toArrayInt(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) array[i] = list.get(i);
        return array;
    }
}
