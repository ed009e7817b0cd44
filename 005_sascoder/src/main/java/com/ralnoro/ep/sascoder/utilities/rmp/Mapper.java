/*
 * Finds a public method by its name alone, not by its parameter types. It caches the result under
 * "class#name" in one static map that all threads share.
 */
package com.ralnoro.ep.sascoder.utilities.rmp;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps a class and a method name to the class's public method of that name; lookups are cached.
 */
public class Mapper
{
    private static final ConcurrentHashMap<String, Method> s_Methods = new ConcurrentHashMap<String, Method>();

    public static Method getMethod(Class<?> cls, String methodName) throws NoSuchMethodException
    {
        String key = cls.getName() + "#" + methodName;
        Method method = s_Methods.get(key);
        if (method == null)
        {
            // getMethods also returns inherited public methods. With overloads, the first match in
            // its unordered result is taken.
            for (Method m : cls.getMethods())
            {
                if (m.getName().equals(methodName))
                {
                    method = m;
                    break;
                }
            }
            // A missing method is never cached, so each later call for it searches again before
            // throwing.
            if (method == null)
                throw new NoSuchMethodException(cls.getName() + "." + methodName);
            s_Methods.put(key, method);
        }
        return method;
    }
}
