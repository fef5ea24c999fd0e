/*
 * Static helpers that read and write fields and call methods by name through Java reflection,
 * making private members accessible first. Every helper swallows failures: a missing member or a
 * thrown exception is printed or ignored and the result is null. A null return can therefore mean
 * either a failure or a real null value.
 */
package com.ralsatec.global.analyze;

import android.text.TextUtils;

import com.ralsatec.global.business.BusinessUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtil {
    /**
     * Searches the object's class and then each superclass, stopping before Object, so a private
     * field declared in a parent class is found; the first class that declares the name wins.
     */
    public static Object getFieldValue(Object obj, String fieldName) {
        if (obj != null && !TextUtils.isEmpty(fieldName)) {
            Class<?> cls = obj.getClass();
            while (cls != Object.class) {
                try {
                    Field declaredField = cls.getDeclaredField(fieldName);
                    declaredField.setAccessible(true);
                    return declaredField.get(obj);
                } catch (Exception ignored) {
                    cls = cls.getSuperclass();
                }
            }
        }
        return null;
    }

    public static Object invokeDeclaredMethod(Object obj, String methodName, Object[] args) {
        if (obj == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Class<?> cls = obj.getClass();
        // Parameter types come from each argument's runtime class, so a method taking int is not
        // found when passed an Integer, and a null element throws inside the try and yields null.
        // A null args array leaves paramTypes null, which reflection treats as no parameters.
        Class<?>[] paramTypes = null;
        try {
            if (args != null) {
                paramTypes = new Class[args.length];
                for (int i = 0; i < args.length; i++) {
                    paramTypes[i] = args[i].getClass();
                }
            }
            // getDeclaredMethod looks only in the object's own class, not in its superclasses.
            Method declaredMethod = cls.getDeclaredMethod(methodName, paramTypes);
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(obj, args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object invokeMethod(Object obj, String methodName, Object[] args) {
        if (obj == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Class<?> cls = obj.getClass();
        Class<?>[] paramTypes = null;
        try {
            if (args != null) {
                paramTypes = new Class[args.length];
                for (int i = 0; i < args.length; i++) {
                    paramTypes[i] = args[i].getClass();
                }
            }
            // getMethod finds public methods, including inherited ones, but not private or
            // protected ones.
            Method method = cls.getMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(obj, args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>... paramTypes) {
        if (className == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        try {
            // Invoking with a null receiver works only for static methods; for an instance method
            // it throws and the call returns null.
            Method method = Class.forName(className).getMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing, with no error, when no class in the chain declares the field or the value
     * cannot be assigned.
     */
    public static void setFieldValue(Object obj, String fieldName, Object value) {
        if (obj == null || TextUtils.isEmpty(fieldName)) {
            return;
        }
        Class<?> clazz = obj.getClass();
        while (clazz != Object.class) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(obj, value);
                return;
            } catch (Exception ignored) {
                clazz = clazz.getSuperclass();
            }
        }
    }

    public static Object invokeStaticMethod(String prefix, String className, String methodName, Object[] args,Class<?>... paramTypes) {
        Object result = null;
        try {
            // The class is resolved through BusinessUtils.forName with the given prefix rather
            // than by Class.forName.
            Method method = BusinessUtils.forName(prefix,className).getMethod(methodName, paramTypes);
            method.setAccessible(true);
            result = method.invoke(null, args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace(); /*** Failed to find the specified function  ***/
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes explicit parameter types, so a method with primitive parameters can be matched, for
     * example by passing int.class for an int parameter.
     */
    public static Object invokeDeclaredMethod(Object obj, String methodName, Object[] args,Class<?>[] paramTypes) {
        Object result = null;
        if (obj == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Class<?> cls = obj.getClass();
        try {
            Method declaredMethod = cls.getDeclaredMethod(methodName,paramTypes);
            declaredMethod.setAccessible(true);
            result = declaredMethod.invoke(obj, args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
