/*
 * Checks that the messages window and the messages property tab turn bytes written one at a time
 * into text in their panes, for the tab's output and log streams alike.
 */
package com.ralnoro.workspace;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;

class WsMessagesWindowTest {

    private static void writeByteByByte(OutputStream out, String sText) throws IOException {
        // getBytes uses the platform charset; this ASCII text takes one byte per character, so
        // each write carries one character.
        for (byte b : sText.getBytes())
            out.write(b);
    }

    @Test
    void textWrittenAByteAtATimeReadsAsText() throws IOException {
        WsMessagesWindow wnd = new WsMessagesWindow();
        writeByteByByte(wnd.getOutputStream(), "disk full");
        assertTrue(wnd.m_messagePane.getText().contains("disk full"), wnd.m_messagePane.getText());

        WsMessagesPropertyTab tab = WsMessagesPropertyTab.getInstance();
        writeByteByByte(tab.getOutputStream(), "disk full");
        writeByteByByte(tab.getLogStream(), "connected");
        assertTrue(tab.m_messagePane.getText().contains("disk full"), tab.m_messagePane.getText());
        assertTrue(tab.m_messagePane.getText().contains("connected"), tab.m_messagePane.getText());
    }
}
