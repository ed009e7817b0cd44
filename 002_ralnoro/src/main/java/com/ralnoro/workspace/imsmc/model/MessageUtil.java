package com.ralnoro.workspace.imsmc.model;

import com.ralnoro.workspace.imsmc.visuals.MessageBox;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows the messages a MessageHandler collected, in one message box, and empties the handler.
 */
public class MessageUtil
{
    public static void displayMessages(Component parent, MessageHandler mh)
    {
        // No box is shown for a null or empty handler.
        if (mh == null || !mh.hasMessages())
            return;
        String sMessage = mh.getOneBigMessage();
        // The handler is emptied before the box is shown, so these messages are not shown a second
        // time.
        mh.removeAllMessages();
        MessageBox.showMessageBox(parent, null, sMessage, JOptionPane.ERROR_MESSAGE);
    }
}
