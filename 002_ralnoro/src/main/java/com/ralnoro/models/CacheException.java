package com.ralnoro.models;

/**
 * A cache could not give or keep an object.
 */
public class CacheException extends Exception
{
    /**
     * Fixed, so serialized instances stay readable while the class stays compatible.
     */
    private static final long serialVersionUID = 1L;
}
