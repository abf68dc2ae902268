/*
 * Converts the public and package-private fields of an object into a list of Variable entries, and
 * writes such a list back into an object by matching entry names to field names. storeVariables
 * and restoreVariables test field types in the same order: arrays, float, int, String, boolean
 * (primitive or boxed), then fields declared exactly as ArrayList or List, then any other type. A
 * type that Core.jCompiller.trySearchClass finds and that is not a Component is stored as a nested
 * list by recursion; anything else goes to the first ClassInspectorDic.classes entry whose
 * classInterface matches the class name. Restored array elements are gathered into an Object[] and
 * then converted by setArrayField and the to*Array helpers. Most failures are printed and skip
 * only the affected field or element instead of propagating.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.JavaComponent;

import JAVARuntime.Component;
import JAVARuntime.Console;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * All members are static and hold no state; the only shared data they read is
 * ClassInspectorDic.classes and the class lookup on Core.jCompiller.
 */
public class ClassInspector {
    /**
     * Picks a conversion from the field's array component type: float, int and String use the
     * to*Array helpers, boolean is built here, and every other type goes through typeArray. For
     * example, elements {1.5f, null} written into a float[] field give {1.5f, 0.0f}, because
     * toFloatArray leaves the slot it cannot unbox at its default. The outer catch handles
     * failures from field.set, such as an inaccessible field, and leaves the field unchanged.
     */
    private static <T> void setArrayField(Field field, Object instance, final Object[] elements) {
        try {
            if (field.getType().getComponentType() == float.class) {
                field.set(instance, toFloatArray(elements));
            } else if (field.getType().getComponentType() == int.class) {
                field.set(instance, toIntArray(elements));
            } else if (field.getType().getComponentType() == String.class) {
                field.set(instance, toStringArray(elements));
            } else if (field.getType().getComponentType() == boolean.class) {
                // Array.newInstance gives a real boolean[] that field.set accepts; only
                // Boolean.TRUE becomes true, so {true, null, false} gives {true, false, false}.
                Object array = Array.newInstance(boolean.class, elements.length);
                for (int i = 0; i < elements.length; i++) {
                    Array.setBoolean(array, i, Boolean.TRUE.equals(elements[i]));
                }
                field.set(instance, array);
            } else {
                // Failures from typeArray or from writing its result are printed here, and the
                // field keeps its old value.
                try {
                    field.set(instance, typeArray(field, elements));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an array whose runtime element class is the field's component type, so field.set
     * accepts it, and copies each element in with Class.cast.
     */
    private static <T> T[] typeArray(Field field, Object[] original) {
        // A null input gives null, which the caller would then write into the field.
        if (original == null) {
            return null;
        }
        Class component_type;
        try {
            component_type = field.getType().getComponentType();
        } catch (Exception e) {
            return null;
        }
        // Array.newInstance creates the array with the field's component class, not Object, so the
        // reflective write sees the exact array type the field declares.
        @SuppressWarnings("unchecked") final T[] result_array = (T[]) Array
                .newInstance(
                        component_type,
                        original.length);

        for (int i = 0; i < original.length; i++) {
            try {
                // Class.cast passes null through and throws ClassCastException for an element of
                // the wrong class; that slot then stays null and the remaining elements are still
                // copied.
                result_array[i] = (T) component_type.cast(original[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result_array;
    }

    /**
     * Unboxes each element as a Float; a null or non-Float element is printed and its slot keeps
     * 0.0f, so {2f, "x"} gives {2.0f, 0.0f}. A null array throws at the length read, which is
     * outside the try.
     */
    public static float[] toFloatArray(Object[] original) {
        float[] result = new float[original.length];
        for (int i = 0; i < original.length; i++) {
            try {
                result[i] = (Float) original[i];
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Copies any array, primitive or not, into an Object[] through java.lang.reflect.Array, which
     * boxes primitives: int[]{3, 4} becomes {Integer 3, Integer 4}. This lets storeVariables treat
     * float[] and Float[] the same way. A null or non-array argument makes Array.getLength throw,
     * which is caught, and the result is null.
     */
    public static Object[] unpack(Object array) {
        try {
            final Object[] result = new Object[Array.getLength(array)];
            for (int i = 0; i < result.length; i++) {
                result[i] = Array.get(array, i);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same scheme as toFloatArray with Integer unboxing; a null or non-Integer element, such as a
     * Float, leaves 0 in that slot.
     */
    public static int[] toIntArray(Object[] original) {
        int[] result = new int[original.length];
        for (int i = 0; i < original.length; i++) {
            try {
                result[i] = (Integer) original[i];
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Casts each element to String; null elements stay null, and a non-String element is printed
     * and also leaves null.
     */
    public static String[] toStringArray(Object[] original) {
        String[] result = new String[original.length];
        for (int i = 0; i < original.length; i++) {
            try {
                result[i] = (String) original[i];
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Walks the list from the end and returns the first non-null element found, so {a, null} gives
     * a and an empty or all-null list gives null. Exceptions from get are ignored and the search
     * continues with the previous index.
     */
    private static Object searchLastNonNull(List list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            try {
                Object obj = list.get(i);
                if (obj != null) {
                    return obj;
                }
            } catch (Exception | Error e) {

            }
        }
        return null;
    }

    /**
     * Fields are read from the instance's runtime class, not from type. Only fields
     * declared on that class are visited, so inherited ones are not stored. A null instance makes
     * getClass throw inside the try, and the result is an empty list.
     */
    public static List<Variable> storeVariables(Class type, Object instance) {
        // Entries follow the order of getDeclaredFields, which Java does not fix; restoreVariables
        // matches by name, so the order does not matter.
        List<Variable> variables = new ArrayList<>();

        Field[] fields = null;
        try {
            fields = instance.getClass().getDeclaredFields();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        if (fields != null) {
            for (Field field : fields) {
                // Only protected and private fields are excluded, so public and package-private
                // fields are stored, static and final ones included.
                int mod = field.getModifiers();
                boolean is_protected = Modifier.isProtected(mod);
                boolean is_private = Modifier.isPrivate(mod);
                if (is_protected == false && is_private == false) {

                    // The array test comes first, so String[] or int[] fields never reach the
                    // scalar branches below.
                    if (field.getType().isArray()) {

                        try {
                            Object array = field.get(instance);
                            // A null array is stored as an entry built from its name and
                            // Variable.Type.List only, and the loop goes on to the next field.
                            if (array == null) {
                                variables.add(new Variable(field.getName(), Variable.Type.List));
                                continue;
                            }
                            // Because unpack boxes primitives, a float[] and a Float[] both give
                            // Float objects here and can share one branch.
                            Object[] elements = unpack(array);
                            List<Variable> elementVariables = new ArrayList<>();
                            if (field.getType()
                                    .getComponentType() == float.class ||
                                    field.getType()
                                            .getComponentType() == Float.class) {
                                for (int i = 0; i < elements.length; i++) {
                                    // Array elements are named by position ("0", "1", ...).
                                    // restoreVariables rebuilds arrays by list position and does
                                    // not use these names.
                                    // A null element of a boxed array is kept as a NULL entry.
                                    elementVariables.add(elements[i] == null ? new Variable("" + i, Variable.Type.NULL)
                                            : new Variable("" + i, (Float) elements[i]));
                                }
                            } else if (field.getType()
                                    .getComponentType() == int.class ||
                                    field.getType()
                                            .getComponentType() == Integer.class) {
                                for (int i = 0; i < elements.length; i++) {
                                    elementVariables.add(elements[i] == null ? new Variable("" + i, Variable.Type.NULL)
                                            : new Variable("" + i, (Integer) elements[i]));
                                }
                            } else if (field.getType()
                                    .getComponentType() == String.class) {
                                for (int i = 0; i < elements.length; i++) {
                                    // Strings are stored as they are, including null elements;
                                    // there is no null check as in the other element branches.
                                    elementVariables.add(new Variable("" + i, (String) elements[i]));
                                }
                            } else if (field.getType()
                                    .getComponentType() == boolean.class ||
                                    field.getType()
                                            .getComponentType() == Boolean.class) {
                                for (int i = 0; i < elements.length; i++) {
                                    elementVariables.add(elements[i] == null ? new Variable("" + i, Variable.Type.NULL)
                                            : new Variable("" + i, (Boolean) elements[i]));
                                }
                            } else {
                                // Binary name of the element class, used both for the class lookup
                                // and for matching inspector entries.
                                String class_type = "";
                                try {
                                    class_type = field.getType()
                                            .getComponentType()
                                            .getName();
                                } catch (Exception | Error e) {
                                    e.printStackTrace();
                                }

                                for (int i = 0; i < elements.length; i++) {
                                    // The lookup gives the same result on every pass because
                                    // class_type does not change. A nested element is stored under
                                    // class_type rather than its position, and its own fields come
                                    // from recursion.
                                    Class field_class = Core.jCompiller.trySearchClass(class_type);
                                    if (field_class != null && !Component.class.isAssignableFrom(field_class)) {

                                        try {
                                            Variable instanceVar = new Variable(class_type,
                                                    storeVariables(field_class, elements[i]));
                                            elementVariables.add(instanceVar);
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // The first entry whose match accepts class_type saves the
                                        // element. If no entry matches, nothing is added for that
                                        // element, so later elements sit at lower positions in the
                                        // stored list.
                                        for (ClassInspectorEntry editorEntry : ClassInspectorDic.classes) {
                                            if (editorEntry.classInterface.match(class_type)) {
                                                Variable v = editorEntry.classInterface.save("" + i,
                                                        elements[i]);
                                                // save's result is added even when it is null;
                                                // restoreVariables skips null entries, which leaves
                                                // a null slot.
                                                elementVariables.add(v);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // The field's entry carries the element entries as its list value;
                            // restoreVariables reads them back from list_value.
                            variables.add(new Variable(field.getName(),
                                    elementVariables));
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else if (field.getType() == float.class ||
                            field.getType() == Float.class) {
                        // field.get returns a boxed Float even for a primitive float field, so one
                        // cast covers both declarations.
                        try {
                            // A boxed field that holds null is not stored.
                            Float value = (Float) field.get(instance);
                            if (value != null) {
                                variables.add(new Variable(field.getName(), (float) value));
                            }
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else if (field.getType() == int.class ||
                            field.getType() == Integer.class) {
                        try {
                            // A boxed field that holds null is not stored.
                            Integer value = (Integer) field.get(instance);
                            if (value != null) {
                                variables.add(new Variable(field.getName(), (int) value));
                            }
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else if (field.getType() == String.class) {
                        try {
                            // A null String is stored too; restoreVariables turns a null str_value
                            // into "" for String fields.
                            variables.add(new Variable(field.getName(),
                                    (String) field.get(instance)));
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else if (field.getType() == boolean.class ||
                            field.getType() == Boolean.class) {
                        try {
                            // A boxed field that holds null is not stored.
                            Boolean value = (Boolean) field.get(instance);
                            if (value != null) {
                                variables.add(new Variable(field.getName(), (boolean) value));
                            }
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else if (field.getType() == java.util.ArrayList.class) {

                        try {
                            // A null list is stored like a null array, as an entry with only its
                            // name and Variable.Type.List.
                            ArrayList list = (ArrayList) field.get(instance);
                            if (list == null) {
                                variables.add(new Variable(field.getName(), Variable.Type.List));
                                continue;
                            }

                            List<Variable> elementVariables = new ArrayList<>();
                            int index = 0;
                            // Each element is classified by its own runtime class, not by the
                            // list's declared type argument, which reflection does not give here.
                            for (Object element : list) {
                                if (element == null) {
                                    elementVariables.add(new Variable("" + index, Variable.Type.NULL));
                                } else {
                                    if (element.getClass() == float.class) {
                                        elementVariables.add(new Variable("" + index, (Float) element));
                                    } else if (element.getClass() == int.class) {
                                        elementVariables.add(new Variable("" + index, (Integer) element));
                                    } else if (element.getClass() == boolean.class) {
                                        elementVariables.add(new Variable("" + index, (boolean) element));
                                    } else if (element.getClass() == String.class) {
                                        String text = (String) element;
                                        if (text == null) {
                                            text = "";
                                        }
                                        elementVariables.add(new Variable("" + index, text));
                                    } else if (element.getClass() == Boolean.class) {
                                        elementVariables.add(new Variable("" + index, (boolean) element));
                                    } else if (element.getClass() == Float.class) {
                                        elementVariables.add(new Variable("" + index, (Float) element));
                                    } else if (element.getClass() == Integer.class) {
                                        elementVariables.add(new Variable("" + index, (Integer) element));
                                    } else {

                                        // The lookup uses the element's runtime class name, so a
                                        // subclass element is stored as that subclass.
                                        Class field_class = Core.jCompiller.trySearchClass(element.getClass().getName());
                                        if (field_class != null && !Component.class.isAssignableFrom(field_class)) {

                                            try {
                                                Variable instanceVar = new Variable("" + index,
                                                        storeVariables(field_class, element));
                                                // inspectorClass records the element's class so
                                                // restoreVariables can rebuild the same class; list
                                                // elements have no declared element type to use
                                                // instead.
                                                instanceVar.inspectorClass = element.getClass().getName();
                                                elementVariables.add(instanceVar);
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // The first entry that matches the class name saves
                                            // the element; with no match, nothing is added at this
                                            // position.
                                            for (ClassInspectorEntry editorEntry : ClassInspectorDic.classes) {
                                                if (editorEntry.classInterface.match(element.getClass().getName())) {
                                                    Variable v = editorEntry.classInterface.save("" + index,
                                                            element);
                                                    // A null result from save is still added as a null
                                                    // entry, which restoreVariables skips.
                                                    if(v != null) {
                                                        v.inspectorClass = element.getClass().getName();
                                                    }
                                                    elementVariables.add(v);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // index counts every element, including those that add no entry,
                                // so each entry's name is the element's position in the original
                                // list.
                                index++;
                            }
                            variables.add(new Variable(field.getName(),
                                    elementVariables));
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else if (field.getType() == java.util.List.class) {
                        try {
                            List list = (List) field.get(instance);
                            if (list == null) {
                                variables.add(new Variable(field.getName(), Variable.Type.List));
                                continue;
                            }

                            List<Variable> elementVariables = new ArrayList<>();
                            int index = 0;
                            for (Object element : list) {
                                // As in the ArrayList branch, null elements are kept as NULL
                                // entries, so positions match the original list.
                                if (element == null) {
                                    elementVariables.add(new Variable("" + index, Variable.Type.NULL));
                                } else {
                                    if (element.getClass() == float.class) {
                                        elementVariables.add(new Variable("" + index, (Float) element));
                                    } else if (element.getClass() == int.class) {
                                        elementVariables.add(new Variable("" + index, (Integer) element));
                                    } else if (element.getClass() == String.class) {
                                        String text = (String) element;
                                        if (text == null) {
                                            text = "";
                                        }
                                        elementVariables.add(new Variable("" + index, text));
                                    } else if (element.getClass() == boolean.class) {
                                        elementVariables.add(new Variable("" + index, (boolean) element));
                                    } else if (element.getClass() == Boolean.class) {
                                        elementVariables.add(new Variable("" + index, (boolean) element));
                                    } else if (element.getClass() == Float.class) {
                                        elementVariables.add(new Variable("" + index, (Float) element));
                                    } else if (element.getClass() == Integer.class) {
                                        elementVariables.add(new Variable("" + index, (Integer) element));
                                    } else {

                                        // As for ArrayList, the element's runtime class name
                                        // drives the lookup and is saved in inspectorClass.
                                        Class field_class = Core.jCompiller.trySearchClass(element.getClass().getName());
                                        if (field_class != null && !Component.class.isAssignableFrom(field_class)) {

                                            try {
                                                Variable instanceVar = new Variable("" + index,
                                                        storeVariables(field_class, element));
                                                instanceVar.inspectorClass = element.getClass().getName();
                                                elementVariables.add(instanceVar);
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // The first matching entry saves the element; a null
                                            // result is added as is.
                                            for (ClassInspectorEntry editorEntry : ClassInspectorDic.classes) {
                                                if (editorEntry.classInterface.match(element.getClass().getName())) {
                                                    Variable v = editorEntry.classInterface.save("" + index,
                                                            element);
                                                    if(v != null) {
                                                        v.inspectorClass = element.getClass().getName();
                                                    }
                                                    elementVariables.add(v);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Positions count skipped elements too, as in the ArrayList
                                // branch.
                                index++;
                            }
                            variables.add(new Variable(field.getName(),
                                    elementVariables));
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else {

                        // Classes unknown to the script compiler and components go through the inspector entries
                        Class field_class = Core.jCompiller.trySearchClass(field.getType().getName());
                        // The nested object is stored by recursion; when the field holds null, the
                        // recursive call catches the failure from getClass and returns an empty
                        // list, so the field still gets an entry.
                        if (field_class != null && !Component.class.isAssignableFrom(field_class)) {

                            try {
                                variables.add(new Variable(field.getName(),
                                        storeVariables(field.getType(), field.get(instance))));
                            } catch (IllegalAccessException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The first entry whose match accepts the declared type name saves the
                            // value; a null result is dropped, and with no match the field is not
                            // stored.
                            for (ClassInspectorEntry editorEntry : ClassInspectorDic.classes) {
                                if (editorEntry.classInterface.match(field.getType().getName())) {
                                    try {
                                        Variable v = editorEntry.classInterface.save(field.getName(),
                                                field.get(instance));
                                        if (v != null) {
                                            variables.add(v);
                                        }
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Fields whose reads failed, and boxed fields holding null, have no entry in this list.
        return variables;
    }

    /**
     * Writes variables back into an instance, matching them to fields by name. Fields come from
     * type, so it should be the instance's class or a superclass of it. Nothing happens
     * when variables or type is null.
     */
    public static void restoreVariables(List<Variable> variables, Class type, Object
            instance) {
        if (variables == null || type == null) {
            return;
        }
        Field[] fields = null;
        try {
            // Only fields declared on type itself are restored; inherited fields are
            // skipped.
            fields = type.getDeclaredFields();
        } catch (Exception | Error e) {
            e.printStackTrace();
            return;
        }

        // Each field is checked against the whole variable list with no early exit, so if two
        // variables share a name, both are applied in list order and the later one decides the
        // field's value.
        for (Field field : fields) {
            int mod = field.getModifiers();
            boolean is_protected = Modifier.isProtected(mod);
            boolean is_private = Modifier.isPrivate(mod);
            // Uses the same visibility rule as storeVariables, so the fields it writes are the
            // same kind it stored.
            if (is_protected == false && is_private == false) {

                for (Variable variable : variables) {
                    // Each variable must have a non-null name; equals is called on it and a
                    // NullPointerException here is not caught.
                    if (variable.name.equals(field.getName())) {
                        if (field.getType().isArray()) {
                            // Only elements that are not Float, Int, String or Boolean entries use
                            // this element class name.
                            String class_type = "";
                            try {
                                class_type = field.getType()
                                        .getComponentType()
                                        .getName();
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }

                            // A null list_value clears the array field to null, in the else branch
                            // below.
                            List<Variable> stored = variable.list_value;
                            if (stored != null) {
                                // The Object[] has one slot per stored entry. NULL and null
                                // entries leave a null slot, which becomes 0 or false for a
                                // primitive array: stored [Int 5, NULL] for an int[] field gives
                                // {5, 0}.
                                Object[] restored = new Object[stored.size()];

                                for (int i = 0; i < stored.size(); i++) {
                                    Variable v = stored.get(i);
                                    if (v == null || v.type == Variable.Type.NULL) {
                                        continue;
                                    }
                                    if (v.type == Variable.Type.Float) {
                                        // The value is auto-boxed to Float, the class toFloatArray
                                        // unboxes; a Float entry restored into an int[] ends up as
                                        // 0 there.
                                        restored[i] = (v.float_value);
                                    } else if (v.type == Variable.Type.Int) {
                                        restored[i] = (v.int_value);
                                    } else if (v.type == Variable.Type.String) {
                                        String text = v.str_value;
                                        if (text == null) {
                                            text = "";
                                        }
                                        restored[i] = (text);
                                    } else if (v.type == Variable.Type.Boolean) {
                                        restored[i] = (boolean) v.booolean_value;
                                    } else {
                                        // Array elements are looked up by the field's element
                                        // class, not by inspectorClass, since storeVariables does
                                        // not set it for array elements.
                                        Class field_class = Core.jCompiller.trySearchClass(class_type);

                                        if (field_class != null && !Component.class.isAssignableFrom(field_class)) {
                                            try {
                                                // Class.newInstance needs an accessible no-argument
                                                // constructor; the new object's fields are then
                                                // filled from the entry's nested list.
                                                restored[i] = field_class.newInstance();
                                                restoreVariables(v.getList_value(), field_class, restored[i]);
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                            } catch (IllegalAccessException e) {
                                                // An access failure is also written to the Console,
                                                // so it can be seen inside the engine as well as in
                                                // the stack trace.
                                                Console.log(e.toString());
                                                e.printStackTrace();
                                            } catch (InstantiationException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // The first entry that matches the element class
                                            // restores the element; with no match, the slot stays
                                            // null.
                                            for (ClassInspectorEntry editorEntry : ClassInspectorDic.classes) {
                                                if (editorEntry.classInterface.match(class_type)) {
                                                    restored[i] = editorEntry.classInterface.restore(v);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // setArrayField converts the Object[] to the field's real array
                                // type before writing it.
                                setArrayField(field, instance, restored);
                            } else {
                                try {
                                    // A null list_value writes null into the array field.
                                    field.set(instance, null);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (field.getType() == float.class ||
                                field.getType() == Float.class) {
                            // The variable's type is not checked; whatever float_value holds is
                            // boxed, and Field.set unwraps it for a primitive float field.
                            try {
                                field.set(instance, variable.float_value);
                            } catch (IllegalAccessException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } else if (field.getType() == int.class ||
                                field.getType() == Integer.class) {
                            try {
                                // As with floats, int_value is written without checking the
                                // variable's type.
                                field.set(instance, variable.int_value);
                            } catch (IllegalAccessException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } else if (field.getType() == String.class) {
                            try {
                                // A null str_value is written as "", so a String field is never
                                // set to null here.
                                field.set(instance, (variable.str_value != null ? variable.str_value : ""));
                            } catch (IllegalAccessException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } else if (field.getType() == boolean.class ||
                                field.getType() == Boolean.class) {
                            try {
                                // booolean_value is written without checking the variable's type,
                                // like the float and int cases.
                                field.set(instance, variable.booolean_value);
                            } catch (IllegalAccessException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } else if (field.getType() == java.util.ArrayList.class) {

                            try {
                                ArrayList list = (ArrayList) field.get(instance);
                                List<Variable> stored = variable.list_value;
                                if (stored != null) {
                                    // A new list replaces the field's current list; elements of
                                    // the old list are not reused.
                                    ArrayList restored = new ArrayList();
                                    // The new list starts empty, so this fills it with
                                    // stored.size() nulls. The set calls below need those slots
                                    // to exist.
                                    if (restored.size() != stored.size()) {
                                        for (int i = 0; i < stored.size(); i++) {
                                            restored.add(null);
                                        }
                                    }

                                    int index = 0;
                                    // set does not change the list's size, so calling it while
                                    // iterating does not cause a ConcurrentModificationException.
                                    for (Object slot : restored) {
                                        String class_type = null;
                                        // stored and the new list have the same size, so
                                        // get(index) never goes past the end.
                                        Variable v = stored.get(index);
                                        // A NULL entry leaves the null placeholder at this
                                        // position, which keeps the order of the stored list.
                                        if (v == null || v.type == Variable.Type.NULL) {
                                            index++;
                                            continue;
                                        }

                                        if (v.type == Variable.Type.Float) {
                                            restored.set(index, (v.float_value));
                                        } else if (v.type == Variable.Type.Int) {
                                            restored.set(index, (v.int_value));
                                        } else if (v.type == Variable.Type.String) {
                                            // Unlike the array branch, a null str_value stays null
                                            // in the list.
                                            restored.set(index, (v.str_value));
                                        } else if (v.type == Variable.Type.Boolean) {
                                            restored.set(index, (v.booolean_value));
                                        } else {

                                            try {
                                                // inspectorClass is the runtime class name
                                                // storeVariables saved for list elements; when it is
                                                // null, the slot stays null.
                                                class_type = v.inspectorClass;
                                            } catch (Exception | Error e) {
                                                e.printStackTrace();
                                            }

                                            if (class_type != null) {
                                                Class field_class = Core.jCompiller.trySearchClass(class_type);

                                                if (field_class != null && !Component.class.isAssignableFrom(field_class)) {
                                                    try {
                                                        // An IllegalAccessException from newInstance is not
                                                        // caught here; it reaches the outer handler, and the
                                                        // field keeps its old list.
                                                        Object obj = field_class.newInstance();
                                                        restoreVariables(v.getList_value(), field_class, obj);
                                                        restored.set(index, obj);
                                                    } catch (IllegalArgumentException e) {
                                                        e.printStackTrace();
                                                    } catch (InstantiationException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    // The first entry that matches the saved class name
                                                    // restores the element.
                                                    for (ClassInspectorEntry editorEntry : ClassInspectorDic.classes) {
                                                        if (editorEntry.classInterface.match(class_type)) {
                                                            restored.set(index, editorEntry.classInterface.restore(v));
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        index++;
                                    }
                                    // The list is written only after every slot is processed, so a
                                    // failure partway leaves the old list in the field.
                                    field.set(instance, restored);
                                } else {
                                    field.set(instance, null);
                                }
                            } catch (IllegalAccessException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } else if (field.getType() == java.util.List.class) {
                            try {
                                List list = (List) field.get(instance);
                                final List<Variable> stored = variable.list_value;
                                if (stored != null) {
                                    // A LinkedList is used for fields declared as List, while
                                    // ArrayList fields get an ArrayList.
                                    List restored = new LinkedList();
                                    // The new list starts empty, so this fills it with
                                    // stored.size() nulls before the set calls.
                                    if (restored.size() != stored.size()) {
                                        for (int i = 0; i < stored.size(); i++) {
                                            restored.add(null);
                                        }
                                    }

                                    int index = 0;
                                    // As in the ArrayList branch, only set is called during
                                    // iteration, so the list's structure never changes.
                                    for (Object slot : restored) {
                                        String class_type = null;
                                        // The new list was filled to stored.size(), so this index
                                        // stays in range.
                                        Variable v = stored.get(index);
                                        if (v == null || v.type == Variable.Type.NULL) {
                                            index++;
                                            continue;
                                        }

                                        if (v.type == Variable.Type.Float) {
                                            restored.set(index, (v.float_value));
                                        } else if (v.type == Variable.Type.Int) {
                                            restored.set(index, (v.int_value));
                                        } else if (v.type == Variable.Type.String) {
                                            // A null str_value stays null here too.
                                            restored.set(index, (v.str_value));
                                        } else if (v.type == Variable.Type.Boolean) {
                                            restored.set(index, (v.booolean_value));
                                        } else {

                                            try {
                                                class_type = v.inspectorClass;
                                            } catch (Exception | Error e) {
                                                e.printStackTrace();
                                            }

                                            if (class_type != null) {
                                                // Rebuilds the element as the class named in
                                                // inspectorClass, so a subclass saved by
                                                // storeVariables comes back as that subclass.
                                                Class field_class = Core.jCompiller.trySearchClass(class_type);

                                                if (field_class != null && !Component.class.isAssignableFrom(field_class)) {
                                                    try {
                                                        Object obj = field_class.newInstance();
                                                        restoreVariables(v.getList_value(), field_class, obj);
                                                        restored.set(index, obj);
                                                    } catch (IllegalArgumentException e) {
                                                        e.printStackTrace();
                                                    } catch (InstantiationException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    // The first matching entry restores the element;
                                                    // with no match, the slot stays null.
                                                    for (ClassInspectorEntry editorEntry : ClassInspectorDic.classes) {
                                                        if (editorEntry.classInterface.match(class_type)) {
                                                            restored.set(index, editorEntry.classInterface.restore(v));
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        index++;
                                    }
                                    // The rebuilt list is written once, after all its slots are
                                    // filled.
                                    field.set(instance, restored);
                                } else {
                                    field.set(instance, null);
                                }
                            } catch (IllegalAccessException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } else {

                            // Other field types are resolved by their declared class name.
                            Class field_class = Core.jCompiller.trySearchClass(field.getType().getName());
                            if (field_class != null && !Component.class.isAssignableFrom(field_class)) {

                                try {
                                    // Restores into the object the field holds; as for array and
                                    // list elements, a new one is created when it holds none.
                                    Object nested = field.get(instance);
                                    if (nested == null) {
                                        nested = field_class.newInstance();
                                        field.set(instance, nested);
                                    }
                                    // Recursion uses the declared field type, so only fields
                                    // declared on that class are restored, even when the object is
                                    // a subclass.
                                    restoreVariables(variable.getList_value(), field.getType(), nested);
                                } catch (IllegalAccessException | IllegalArgumentException | InstantiationException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The first entry that matches the declared type name restores the
                                // value; with no match, the field is left unchanged.
                                for (ClassInspectorEntry editorEntry : ClassInspectorDic.classes) {
                                    if (editorEntry.classInterface.match(field.getType().getName())) {
                                        try {
                                            field.set(instance, editorEntry.classInterface.restore(variable));
                                        } catch (Exception | Error e) {
                                            e.printStackTrace();
                                            // If restore or the write fails, the field is cleared
                                            // to null instead of keeping its previous value.
                                            try {
                                                field.set(instance, null);
                                            } catch (IllegalAccessException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                        // Only the first matching entry is tried, even if its
                                        // restore failed.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
