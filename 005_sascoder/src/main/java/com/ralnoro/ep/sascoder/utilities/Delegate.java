/*
 * Pairs a reflective Method with the object it runs on, so invoke can later call it with any
 * arguments; the name-based constructor finds the method through Mapper.getMethod on the
 * instance's runtime class.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.utilities.rmp.Mapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Encapsulates a method bound to an instance.
 */

public class Delegate
{
    Object m_instance;
    Method m_method;

    public Delegate(Object instance, Method method)
    {
        this.m_instance = instance;
        this.m_method = method;
    }

    public Delegate(Object instance, String methodName) throws Exception
    {
        this.m_instance = instance;
        this.m_method = Mapper.getMethod(instance.getClass(), methodName);
    }

    public Object invoke(Object ... args) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        return m_method.invoke(m_instance, args);
    }
}
