package com.ralnoro.ep.sascoder.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A value written into a page's script as a string literal.
 */
class UtilTest {

    @Test
    void markupInAJavascriptLiteralStaysInsideTheScript() {
        assertEquals("'\\u003Cb\\u003Ebold\\u003C\\/b\\u003E'", Util.getJavascriptStringLiteral("<b>bold</b>"));
    }
}
