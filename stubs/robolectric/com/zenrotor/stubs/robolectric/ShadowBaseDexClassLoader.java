package com.zenrotor.stubs.robolectric;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import dalvik.system.BaseDexClassLoader;

/**
 * Stand-in for ART's dex loading, which Robolectric lacks: a DexClassLoader finds JVM classes in
 * the jars on its own dex path. Registered for every run in robolectric.properties.
 */
@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {
    @RealObject
    private BaseDexClassLoader realLoader;
    private URLClassLoader jvmLoader;

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (jvmLoader == null) {
            Object pathList = ReflectionHelpers.getField(realLoader, "pathList");
            Object[] elements = ReflectionHelpers.getField(pathList, "dexElements");
            URL[] urls = new URL[elements.length];
            for (int i = 0; i < elements.length; i++) {
                String path = ReflectionHelpers.callInstanceMethod(elements[i], "getDexPath");
                try {
                    urls[i] = new File(path).toURI().toURL();
                } catch (MalformedURLException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            jvmLoader = new URLClassLoader(urls, realLoader.getParent());
        }
        // Unlike ART's findClass, which searches only this loader's own dex files, this asks the
        // parent first and then the jars, whose paths are read once on the first call.
        return jvmLoader.loadClass(name);
    }
}
