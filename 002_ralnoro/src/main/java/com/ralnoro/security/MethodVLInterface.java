package com.ralnoro.security;

/**
 * References a method that takes one parameter and returns nothing.
 */
public interface MethodVLInterface {

    /**
     * inputParam is the value that AllowAll receives along with this method.
     */
    public void invoke(Object inputParam) throws Exception;
}
