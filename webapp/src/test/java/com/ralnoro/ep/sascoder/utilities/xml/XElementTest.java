package com.ralnoro.ep.sascoder.utilities.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Markup read with XElement.parse and written back with toString.
 */
class XElementTest {

    @Test
    void cdataSectionIsWrittenBackAsItWasRead() throws Exception {
        assertEquals("<![CDATA[if a &lt; b & c]]>", XElement.parse("<Code><![CDATA[if a &lt; b & c]]></Code>").firstChild().toString());
    }
}
