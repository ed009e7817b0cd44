package com.ralnoro.util.transforms;

/**
 * A transform that tells which class it takes and which class it gives.
 */
public interface TransformInputOutputInterface extends TransformInterface {
    /**
     * These are raw Class types, so callers can check an input against them before calling
     * transform.
     */
    Class getInputClass();

    Class getOutputClass();
}
