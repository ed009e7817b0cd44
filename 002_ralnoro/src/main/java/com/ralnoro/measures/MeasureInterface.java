package com.ralnoro.measures;

/**
 * A measure: a magnitude in a unit.
 */
public interface MeasureInterface
{
    public double getMagnitude();

    /**
     * The unit is a plain Object, so its type is up to the implementation.
     */
    public Object getUnit();
}
