/*
 * Checks that a composite transform feeds the first transform's output into the second, and that a
 * failing string-to-date conversion surfaces as TransformException.
 */
package com.ralnoro.util.transforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;

import org.junit.jupiter.api.Test;

class CompositeTransformTest {

    @Test
    void firstTransformRunsBeforeSecond() throws TransformException {
        CompositeTransform t = new CompositeTransform(StringToLongTransform.defaultInstance,
                new NumberToIntegerTransform());
        // " 42 " becomes a Long 42 in the first step and an Integer 42 in the second, so spaces
        // around the digits are accepted.
        assertEquals(Integer.valueOf(42), t.transform(" 42 "));
    }

    @Test
    void millisecondsStringBecomesDate() throws TransformException {
        // 86400000 milliseconds is exactly one day after the epoch.
        assertEquals(new Date(86400000L), MillisecondsStringToDateTransform.defaultInstance.transform("86400000"));
    }

    @Test
    void nonNumericMillisecondsIsATransformException() {
        CompositeTransform t = new CompositeTransform(MillisecondsStringToDateTransform.defaultInstance, null);
        assertThrows(TransformException.class, () -> t.transform("yesterday"));
    }
}
