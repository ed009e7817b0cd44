/*
 * Parses a decimal string of milliseconds since the epoch into a java.util.Date.
 */
package com.ralnoro.util.transforms;

import java.util.Date;

public class MillisecondsStringToDateTransform implements TransformInterface {
    static final long serialVersionUID = -471023530221988295L;
    public static final MillisecondsStringToDateTransform defaultInstance = new MillisecondsStringToDateTransform();

    public MillisecondsStringToDateTransform() { super(); }

     public Object transform(Object value) throws TransformException {
        try {
            // Long.parseLong rejects null, empty, non-numeric and out-of-range text. The resulting
            // NumberFormatException becomes a TransformException that carries only its message.
            long milliseconds = Long.parseLong( (String)value );
            return new Date( milliseconds );

        } catch( NumberFormatException nfe ) {
            throw new TransformException( nfe.getMessage() );
        }

    }
}
