/*
 * Shows the workspace's messages as Swing option dialogs over one stored main window. The
 * overloads without a title take it from the current workspace's application name. The details
 * variants put extra text in a read-only scrolling area below the message. The exception variants
 * show either the localized message or the whole chain of cause messages.
 */
package com.ralnoro.workspace;

import java.awt.Container;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;

/** Central place where the workspace shows its messages, over the main window. */
public class MessageUtil {
    /**
     * Parent of every dialog; while it is null, JOptionPane centres dialogs on its own default
     * frame.
     */
    private static Container m_mainWindow;

    public static void setMainWindow(Container window) { m_mainWindow = window; }
    public static Container getMainWindow() { return m_mainWindow; }

    /**
     * Null when there is no current workspace.
     */
    private static String title() {
        Workspace ws = Workspace.getWorkspace();
        return ws != null ? ws.getApplicationName() : null;
    }

    public static void displayMessage(String sMessage) {
        displayMessage(sMessage, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void displayMessage(String sMessage, int eType) {
        displayMessage(sMessage, title(), eType);
    }

    public static void displayMessage(String sMessage, String sTitle, int eType) {
        JOptionPane.showMessageDialog(m_mainWindow, sMessage, sTitle, eType);
    }

    public static int displayMessage(String sMessage, int eType, int eOptions) {
        return displayMessage(sMessage, title(), eType, eOptions);
    }

    /**
     * Returns the JOptionPane constant of the button chosen, such as YES_OPTION.
     */
    public static int displayMessage(String sMessage, String sTitle, int eType, int eOptions) {
        // showConfirmDialog takes the option type before the message type, so eType and eOptions
        // swap places here.
        return JOptionPane.showConfirmDialog(m_mainWindow, sMessage, sTitle, eOptions, eType);
    }

    public static void displayDetailsMessage(String sMessage, int eType, String sDetails) {
        displayDetailsMessage(sMessage, title(), eType, sDetails);
    }

    public static void displayDetailsMessage(String sMessage, String sTitle, int eType, String sDetails) {
        // Null or empty details give no scroll pane, so only the message is shown.
        displayDetailsMessage(sMessage, sTitle, eType, JOptionPane.DEFAULT_OPTION, detailsPane(sDetails), null, null);
    }

    /** Shows the message with its details below it; returns the option chosen. */
    public static int displayDetailsMessage(String sMessage, String sTitle, int eType, int eOptions,
            JScrollPane details, String sShowDetails, String sHideDetails) {
        // JOptionPane lays out each array element as its own row, which places the details under
        // the message.
        Object[] content = details == null ? new Object[] { sMessage } : new Object[] { sMessage, details };
        return JOptionPane.showConfirmDialog(m_mainWindow, content, sTitle, eOptions, eType);
    }

    private static JScrollPane detailsPane(String sDetails) {
        if (sDetails == null || sDetails.length() == 0) return null;
        // Eight rows by fifty columns sets the visible size; longer text scrolls.
        JTextArea text = new JTextArea(sDetails, 8, 50);
        text.setEditable(false);
        return new JScrollPane(text);
    }

    public static void displayListMessage(String sMessage, List list, int eType) {
        StringBuilder sb = new StringBuilder();
        // Each element is written through append(Object), so a null element shows as "null" and
        // the details end with a line feed.
        for (Object o : list) sb.append(o).append('\n');
        displayDetailsMessage(sMessage, eType, sb.toString());
    }

    public static void displayMetadataExceptionMessage(MdException ex, String sTitle) {
        displayMessage(ex.getLocalizedMessage(), sTitle, JOptionPane.ERROR_MESSAGE);
    }

    public static void displayServiceExceptionMessage(ServiceException ex) {
        displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
    }

    public static void displayRemoteExceptionMessage(RemoteException ex) {
        displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
    }

    public static void displayChainedExceptionMessage(Throwable ex, String sMessage, int eType) {
        // E.g. "save failed" caused by "disk full" gives the details "save failed\ndisk full".
        displayDetailsMessage(sMessage, eType, String.join("\n", getCauseMessages(ex)));
    }

    /** The messages of the exception and of each of its causes, outermost first. */
    public static String[] getCauseMessages(Throwable ex) {
        List<String> messages = new ArrayList<String>();
        for (Throwable t = ex; t != null; t = t.getCause()) {
            // Causes without a message are skipped, so the result can be shorter than the chain or
            // even empty.
            if (t.getLocalizedMessage() != null) messages.add(t.getLocalizedMessage());
            // Stops the walk when an exception names itself as its cause.
            if (t.getCause() == t) break;
        }
        return messages.toArray(new String[0]);
    }

    public static String getCauseMessageString(Throwable ex) {
        return String.join("\n", getCauseMessages(ex));
    }
}
