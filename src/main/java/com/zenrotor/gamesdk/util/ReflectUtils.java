/*
 * Loads a class by name through a given loader, or wraps an existing object, and lets the caller
 * construct it and chain method calls on it by name. Each step returns a new wrapper around the
 * value it produced, and get() unwraps it. A constructor or method is chosen as the first declared
 * one whose parameter count and types accept the arguments as given. Failures in loading, lookup
 * or the call itself all come out as the unchecked ReflectException.
 */
package com.zenrotor.gamesdk.util;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Calls constructors and methods by name on objects whose classes the host doesn't link to. */
public class ReflectUtils {
    private final Class<?> type;
    private final Object object;

    private ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static ReflectUtils reflect(String className, ClassLoader classLoader) throws ReflectException {
        try {
            // Passing true runs the class's static initialisers now, so their failures arrive as
            // LinkageError (for example ExceptionInInitializerError) and are wrapped here too.
            return new ReflectUtils(Class.forName(className, true, classLoader), null);
        } catch (ClassNotFoundException | LinkageError e) {
            throw new ReflectException(e);
        }
    }

    public static ReflectUtils reflect(Object object) {
        // A null object gives a wrapper with a null type; method() on it then stops at its null
        // check with a ReflectException.
        return new ReflectUtils(object == null ? null : object.getClass(), object);
    }

    public ReflectUtils newInstance(Object... args) throws ReflectException {
        // getDeclaredConstructors returns no fixed order, so if two overloads both accept the
        // arguments, which one runs is not fixed.
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (matches(constructor, args)) {
                try {
                    // This lets private and protected constructors be called as well.
                    constructor.setAccessible(true);
                    return reflect(constructor.newInstance(args));
                } catch (ReflectiveOperationException e) {
                    // Unlike method(), an exception thrown by the constructor stays wrapped in
                    // InvocationTargetException inside the ReflectException.
                    throw new ReflectException(e);
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(type.getName() + ".<init>"));
    }

    public ReflectUtils method(String name, Object... args) throws ReflectException {
        if (object == null) {
            throw new ReflectException(new NullPointerException("no object for " + name));
        }
        // The search starts at the runtime class and walks up to Object, so a subclass's method is
        // found before the one it overrides, and inherited private methods are reachable.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && matches(method, args)) {
                    try {
                        method.setAccessible(true);
                        // The return value is wrapped again for chaining; a void method or a null
                        // result gives a wrapper whose get() is null.
                        return reflect(method.invoke(object, args));
                    } catch (ReflectiveOperationException e) {
                        // The InvocationTargetException is unwrapped, so the cause the caller sees
                        // is the exception the called method itself threw.
                        throw new ReflectException(e instanceof InvocationTargetException ? e.getCause() : e);
                    }
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(type.getName() + "." + name));
    }

    public Object get() {
        return object;
    }

    private static boolean matches(Executable executable, Object[] args) {
        Class<?>[] params = executable.getParameterTypes();
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            // wrap() maps a primitive parameter type to its box and leaves other types unchanged:
            // for an int parameter, param is Integer, so an Integer argument matches. There is no
            // widening: an Integer argument does not match a long parameter.
            Class<?> param = MethodType.methodType(params[i]).wrap().returnType();
            // A null argument fits any reference parameter but never a primitive one.
            if (args[i] == null ? params[i].isPrimitive() : !param.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The exception is unchecked, so the throws clauses above are not enforced on callers.
     */
    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
