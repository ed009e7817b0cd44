package com.ralnoro.util.transforms;

/**
 * Converts an object into another object.
 */
public interface TransformInterface {
    /**
     * @param input the object to convert
     * @return the converted object
     * @throws TransformException if the input cannot be converted
     */
    Object transform(Object input) throws TransformException;
}
