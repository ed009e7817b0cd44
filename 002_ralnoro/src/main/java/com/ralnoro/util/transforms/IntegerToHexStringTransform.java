/*
 * Formats an Integer as lowercase base-16 text, for example 255 to "ff".
 */
package com.ralnoro.util.transforms;

public class IntegerToHexStringTransform implements TransformInterface {
    static final long serialVersionUID = -1563424639935026368L;
    public static final IntegerToHexStringTransform defaultInstance = new IntegerToHexStringTransform();

    public IntegerToHexStringTransform() { super(); }

    public Object transform(Object input) {
        // Negative values print in unsigned two's-complement form, so -1 gives "ffffffff".
        int value = (Integer)input;

        return Integer.toHexString(value);
    }

}
