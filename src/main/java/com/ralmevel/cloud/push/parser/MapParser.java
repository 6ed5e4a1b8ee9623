/*
 * Builds an instance of a class from a string-keyed map by reflection. create instantiates the
 * class through a no-argument constructor. createObject then copies each entry into the public
 * field named by its key, converting text to numeric primitives and recursing into nested maps.
 */
package com.ralmevel.cloud.push.parser;

import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

public class MapParser {
    
    private static final String TAG = MapParser.class.getSimpleName();
    
    @SuppressWarnings("unchecked")
    private static <T> T create(Class<T> clazz) throws Exception {
        T obj = null;
        Constructor<?>[] list = clazz.getDeclaredConstructors();
        for (Constructor<?> ctr : list) {
            try {
                ctr.setAccessible(true);
                obj = (T) ctr.newInstance();
                break;
            } catch (Exception e) {
                GdxUtils.log(TAG, "create: ", e);
            }
        }
        if (obj == null) {
            throw new InstantiationException("cannot create class" + clazz.getCanonicalName());
        }
        return obj;
    }
    
    /**
     * Whole-number text parses directly; otherwise the double is cast, so "42.7" yields 42. Text
     * neither form accepts throws NumberFormatException to the caller.
     */
    private static long parseLong(String s) {
        long value;
        try {
            value = Long.parseLong(s);
        } catch (NumberFormatException nfe) {
            // JSON numbers arrive as doubles, e.g. "1.23456789E8"
            value = (long) Double.parseDouble(s);
        }
        return value;
    }
    
    public static <T> T createObject(Map<String, Object> object, Class<T> clazz) throws Exception {
        T result = create(clazz);
        for (Map.Entry<String, Object>value : object.entrySet()) {
            String key = value.getKey();
            Object val = value.getValue();
            try {
                // Keys with no public field, and cast failures, are logged and skipped without
                // stopping the remaining entries.
                Field field = clazz.getField(key);
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    // The narrowing cast keeps only the low 32 bits, so out-of-range values wrap.
                    int ival = (int)parseLong(val.toString());
                    field.setInt(result, ival);                    
                } else if (field.getType() == long.class) {
                    long ival = parseLong(val.toString());
                    field.setLong(result, ival);                    
                } else if (field.getType() == float.class) {
                    float ival = Float.parseFloat(val.toString());
                    field.setFloat(result, ival);                    
                } else if (field.getType() == double.class) {
                    double ival = Double.parseDouble(val.toString());
                    field.setDouble(result, ival);                    
                } else if (field.getType() == String.class) {
                    field.set(result, val);
                } else if (Map.class.isInstance(val)) {
                    Object v = createObject((Map<String, Object>)val, field.getType());
                    field.set(result, v);
                } else {
                    GdxUtils.error(TAG, "unknown type " + field.getType().toString());
                }
            } catch (NoSuchFieldException|ClassCastException e) {
                GdxUtils.error(TAG, e.toString() + " for " + key + " class=" + clazz.getCanonicalName(), e);
            }
        }
        return result;
    }

}
