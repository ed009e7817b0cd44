package com.ralnoro.workspace;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A special plain-document that allows limiting the number of characters
 * accepted. Use setMaxCharacters() and getMaxCharacters() to get/set the max
 * number of characters allowed.
 *
 */

public class WsLimitedPlainDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    /**
     * Shared by every instance. When it is null, text is still cut to the limit, but no message is
     * shown.
     */
    protected static WsMessageDisplayer s_msgDisplayer;

    /**
     * The bundle is looked up with WsTextComponentAdapter as its key class, so the message key
     * must exist in that bundle.
     */
    private static WAdminResource bundle = WAdminResource
            .getBundle(WsTextComponentAdapter.class);

    protected int m_maxCharacters;

    protected boolean m_bMessage;

    protected boolean m_bSingleLine;

    /**
     * Create an instance with limit default to Integer.MAX_VALUE.
     */
    public WsLimitedPlainDocument() {
        // Integer.MAX_VALUE means no limit. insertString skips the check for it.
        m_maxCharacters = Integer.MAX_VALUE;
        m_bMessage = false;
        m_bSingleLine = false;
    }

    /**
     * Set the message displayer.
     * @param msgDisplayer WsMessageDisplayer
     */
    public static void setMessageDisplayer(WsMessageDisplayer msgDisplayer) {
        s_msgDisplayer = msgDisplayer;
    }

    /**
     * Get the message displayer.
     * @return WsMessageDisplayer
     */
    public static WsMessageDisplayer getMessageDisplayer() {
        return s_msgDisplayer;
    }

    /**
     * Set the maximum character limit.
     * @param maxCharacters int
     */
    public void setMaxCharacters(int maxCharacters) {
        m_maxCharacters = maxCharacters;
    }

    /**
     * Get the maximum number of characters.
     * @return int
     */
    public int getMaxCharacters() {
        return m_maxCharacters;
    }

    /**
     * Set whether the document is single-line. If so, then change the newline
     * character into an empty string.
     * @param bSingleLine boolean
     */
    public void setSingleLine(boolean bSingleLine) {
        m_bSingleLine = bSingleLine;
    }

    /**
     * Check whether the document is single-line.
     * @return boolean
     */
    public boolean isSingleLine() {
        return m_bSingleLine;
    }

    /**
     * Hide the character-limit exceeded message.
     */
    public void hideMessage() {
        if (m_bMessage) {
            // An empty message clears the display. It is sent only when this document showed the
            // limit message.
            s_msgDisplayer.displayMessage("");
            m_bMessage = false;
        }
    }

    /*
     * Override PlainDocument method to limit the number of characters.
     *
     * @see javax.swing.text.PlainDocument#insertString(int,java.lang.String,
     * javax.swing.text.AttributeSet)
     */
    public void insertString(int iText, String sText, AttributeSet attrs)
            throws BadLocationException {
        // Returns early so that empty inserts never trigger the limit message.
        if (sText == null || sText.length() == 0) {
            return;
        }
        // If this document is a single-line document, change the newline
        // character to an empty string
        if (m_bSingleLine) {
            StringBuffer sbText = new StringBuffer();
            int iStart = 0;
            // Newlines are dropped, not replaced. For example "ab\ncd" becomes "abcd", and "\n\n"
            // becomes an empty string that is still inserted.
            int iReturn = sText.indexOf('\n');

            while (iReturn >= 0) {
                // Skips empty pieces between adjacent newlines.
                if (iStart != iReturn) {
                    sbText.append(sText.substring(iStart, iReturn));
                }
                iStart = iReturn + 1;
                iReturn = sText.indexOf('\n', iStart);
            }
            sbText.append(sText.substring(iStart));

            sText = sbText.toString();
        }

        // Check how many characters are to be accepted
        if (m_maxCharacters >= 0 && m_maxCharacters != Integer.MAX_VALUE
                && (getLength() + sText.length()) > m_maxCharacters) {
            if (s_msgDisplayer != null) {
                String sMessage = bundle.formatString(
                        "Common.TextIsLimitedErrorMessage.txt", new Integer(
                                m_maxCharacters));
                s_msgDisplayer.displayMessage(sMessage);
                m_bMessage = true;
            }

            // Can't accept the whole string, use only the first few chars
            sText = sText.substring(0, m_maxCharacters - getLength());
        }

        super.insertString(iText, sText, attrs);
    }

    /*
     * Override the PlainDocument's remove method to hide the
     * character-limit message.
     *
     * @see javax.swing.text.PlainDocument#remove(int, int)
     */
    public void remove(int iText, int lText) throws BadLocationException {
        // Any deletion hides the message, even if the text is still at the limit.
        hideMessage();
        super.remove(iText, lText);
    }
}
