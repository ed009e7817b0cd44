package com.ralnoro.security;

/**
 * References a method that takes no parameter and returns nothing.
 */
public interface MethodVVInterface {

    /**
     * Declared to throw Exception, so callers must handle any checked exception.
     */
    public void invoke() throws Exception;
}
