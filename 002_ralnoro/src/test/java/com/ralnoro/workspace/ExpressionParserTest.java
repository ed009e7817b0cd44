/*
 * Checks how tokenizeString swaps known names for index markers and sets the flag in the parallel
 * used list for each name it replaced.
 */
package com.ralnoro.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExpressionParserTest {

    @Test
    void namesOutsideLiteralsBecomeMarkers() throws Exception {
        List text = Arrays.asList("price", "qty");
        List used = new ArrayList(Arrays.asList(Boolean.FALSE, Boolean.FALSE));
        // price is entry 0 and qty is entry 1, so they become [0] and [1]. The qty inside single
        // quotes is a literal and stays as text.
        String s = ExpressionParser.tokenizeString("price * qty || 'qty'", text, used, false);
        assertEquals("[0] * [1] || 'qty'", s);
        assertEquals(Arrays.asList(Boolean.TRUE, Boolean.TRUE), used);
    }

    @Test
    void partOfALongerNameIsNotReplaced() throws Exception {
        List text = Arrays.asList("qty");
        List used = new ArrayList(Arrays.asList(Boolean.FALSE));
        assertEquals("qty2 + 1", ExpressionParser.tokenizeString("qty2 + 1", text, used, false));
        assertEquals(Boolean.FALSE, used.get(0));
    }

    @Test
    void wholeNameAfterAPartOfALongerNameIsReplaced() throws Exception {
        List text = Arrays.asList("qty");
        List used = new ArrayList(Arrays.asList(Boolean.FALSE));
        // The scan must go on after rejecting qty2, because the later standalone qty still becomes
        // [0] and sets its flag.
        assertEquals("qty2 + [0]", ExpressionParser.tokenizeString("qty2 + qty", text, used, false));
        assertEquals(Boolean.TRUE, used.get(0));
    }
}
