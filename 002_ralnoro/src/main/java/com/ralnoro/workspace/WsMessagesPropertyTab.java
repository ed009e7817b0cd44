package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Property tab showing information and error messages.
 */
public class WsMessagesPropertyTab extends WAPropertyTab implements WsWorkspaceComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * The message type for information.
	 */
	public static final int INFO_MESSAGE = 0;
	
	/**
	 * The message type for error.
	 */
	public static final int ERROR_MESSAGE = 1;

	/**
	 * The <code>JTextPane</code> displaying the messages.
	 */
	protected JTextPane m_messagePane = null;
	
	/**
	 * Maximum number of lines kept in the log
	 */
	private int m_nMaximumLineCount = 200;	

	/**
	 * Resource bundle instance
	 */
	private static WAdminResource bundle = WAdminResource.getBundle(WsMessagesPropertyTab.class);

	/**
	 * Message text styles
	 */
	private static SimpleAttributeSet errorMsgSet = new SimpleAttributeSet();
	private static SimpleAttributeSet infoMsgSet = new SimpleAttributeSet();

	static {
		// When the look and feel defines no TextField.font, fntText is null and class loading
		// fails with NullPointerException.
		final String strNormalFont = "TextField";
		Font fntText = UIManager.getFont(strNormalFont + ".font");
		//TODO: use UIManager colors instead
		StyleConstants.setForeground(errorMsgSet, Color.red);
		StyleConstants.setFontFamily(errorMsgSet, fntText.getName());
		StyleConstants.setFontSize(errorMsgSet, fntText.getSize());
		StyleConstants.setForeground(infoMsgSet, Color.black);
		StyleConstants.setFontFamily(infoMsgSet, fntText.getName());
		StyleConstants.setFontSize(infoMsgSet, fntText.getSize());
	}

	/**
	 * Available action for this component
	 */
	private WsAbstractAction m_actClear;
	
	
	/**
	 * These are the inner stream classes declared below, not java.io.OutputStream.
	 */
	private OutputStream outputStream = new OutputStream();
	private LogStream logStream = new LogStream();

	/**
	 * Indicates whether or not to add a line.
	 */
	private boolean m_bAddCR = false;
	
	private static WsMessagesPropertyTab g_instance;
	
	
	/**
	 * WsMessagesPropertyTab Constructor.
	 */
	private WsMessagesPropertyTab() {
		WATextPane txt = new WATextPane();
		txt.setEditable(false);
		txt.setAutoSelect(false);
		txt.getAdapter().setPrintable(true);	
		txt.getAdapter().setPrintTitle(bundle.getString("WsMessagesWindow.title"));
		txt.getAdapter().setPopupMenuRequestListener(new PopupMenuRequestListener());
		
		m_messagePane = txt;
		
		m_actClear = new ClearAction();
		
		setLayout(new BorderLayout());
		add(new JScrollPane(m_messagePane), BorderLayout.CENTER );
		
		// Set in the constructor too, so the instance is recorded even when it is built some other
		// way than getInstance, which has no locking.
		g_instance = this;
	}
	
	public static WsMessagesPropertyTab getInstance() {
		if (g_instance == null) {
			g_instance = new WsMessagesPropertyTab();
		}
		return g_instance;
	}

	/**
	 * Update the active state of the actions defined in this component.
	 */
	public void updateWorkspaceUIComponents(boolean active) {
		m_actClear.setActive(active);
	}

	
	/**
	 * Sets the maximum number of lines that this log will buffer at any one 
	 * time.
	 *
	 * @param nMaximumLineCount The maximum line count for this log.
	 */
	public void setMaximumLineCount(int nMaximumLineCount) {
		
		m_nMaximumLineCount = nMaximumLineCount;
	}
	
	/**
	 * @return The maximum number of lines that this log will buffer at any one
	 *		time.
	 */
	public int getMaximumLineCount() {
		
		return m_nMaximumLineCount;
	}
	
	/**
	 * Appends a message to the log.
	 *
	 * @param szMessage The message to append to the log.
	 */	
	public void addMessage(String szMessage) {
		
		addMessage(szMessage, INFO_MESSAGE);
	}
	
	public OutputStream getOutputStream(){
		return outputStream;
	}
	
	public LogStream getLogStream(){
		return logStream;
	}
	/**
	 * Appends a message to the log of the specified type.
	 *
	 * @param szMessage The message to append to the log.
	 * @param nType The type of message message to append.  This choice
	 *		affects how the message is displayed.  This parameter must be
	 *		either INFO_MESSAGE or ERROR_MESSAGE.
	 */
	public void addMessage(String szMessage, int nType) {
		// also send it to the default logger
		Workspace.getDefaultLogger().info(szMessage);
		// Line counts feed the trimming below. For example, with a limit of 200, 195 existing
		// lines and a 10-line message, 5 leading lines are removed first.
		int nMessageLines = countLines(szMessage);
		int nExistingLines = m_messagePane.getStyledDocument().getDefaultRootElement().getElementCount();
		
		// A message at least as long as the limit clears the pane and is then inserted whole, so
		// the pane can hold more than the limit.
		if (nMessageLines >= m_nMaximumLineCount) {
			clear();
		}
		else if (nExistingLines + nMessageLines > m_nMaximumLineCount) {
			removeLines(nExistingLines + nMessageLines - m_nMaximumLineCount);
		}
		
		// Obtain the style (color) for the message
		SimpleAttributeSet set = null;
			
		if (INFO_MESSAGE == nType) {
			set = infoMsgSet;
		}
		else if (ERROR_MESSAGE == nType) {
			set = errorMsgSet;
		}
		else {
			// An invalid type is rejected only after any trimming or clearing above has already
			// happened.
			throw new IllegalArgumentException("Invalid type: " + nType);
		}
		
		// A newline goes before every message except the first after a clear, so the text never
		// ends with an empty line.
		if (m_bAddCR) {
			szMessage = "\n" + szMessage;
		}
		else {
			m_bAddCR = true;
		}
		
		try {
			m_messagePane.getDocument().insertString(m_messagePane.getDocument().getLength(), szMessage, set);
		}
		catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Count the number of lines contained in the specified string.
	 *
	 * @param szText The text to count the number of lines of.
	 * @return The number of lines contained in the text.
	 */
	private int countLines(String szText) {
		
		int nLines = 0;
		int iEnd = -1;
		
		do {
			nLines++;
			// Counts '\n' plus one, so an empty string counts as 1 and "a\n" counts as 2.
			iEnd = szText.indexOf('\n', iEnd + 1);
		} while (iEnd != -1);
		
		return nLines;
	}
	
	/**
	 * Removes a number of non-zero lines from the beginning of the stored
	 * text.
	 *
	 * @param nLines The number of non-zero lines to remove from the beginning
	 *		of the stored text.
	 */
	private void removeLines(int nLines) {
		
		StyledDocument doc = m_messagePane.getStyledDocument();
		
		try {
			for (int iLine = 0; iLine < nLines; iLine++) {
				
				Element eleLine = doc.getParagraphElement(0);
				// The first paragraph's end offset includes its newline; the last paragraph ends
				// one past the document length, so the length bounds the removal.
				doc.remove(0, Math.min(eleLine.getEndOffset(), doc.getLength()));
			}
		} 
		catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the log.
	 */
	public void clear() {
		
		m_messagePane.setText("");
		// Reset so the next message is not led by a blank line.
		m_bAddCR = false;
	}


	/**
	 * The listener showing the popup menu of the message pane.
	 */
	private class PopupMenuRequestListener implements WsPopupMenuRequestListener {

		public void popupMenuRequested(MouseEvent ev) {
			
			JPopupMenu mnuPopup = ((WATextPane)m_messagePane).getAdapter().createDefaultPopupMenu();
			// Puts Clear before the last two default items, or first when the menu has fewer than
			// two.
			int iInsert = Math.max(mnuPopup.getComponentCount()-2, 0);
			mnuPopup.add(new JMenuItem(m_actClear), iInsert);
			mnuPopup.show(ev.getComponent(), ev.getX(), ev.getY());
		}
	}

	
	/**
	 * This class contains the actions triggered within the
	 * <code>PopupMenuRequestListener</code>.
	 */
	private class ClearAction extends WsAbstractAction {
		
		private static final long serialVersionUID = 1L;

		/**
		 * Construct the clear action
		 */
		public ClearAction() {
			
			super(bundle, "WsMessagesWindow.Action.Clear", 257);
			setHidable(true);
			setMenuSupportId("clear");
		}

		/**
		 * Clear the log
		 */
		public void actionPerformed(ActionEvent ev) {
			
			clear();
		}
	}
	
	/**
	 * Class used to trap STDERR output from the metadata server (if used)
	 */
	public class OutputStream extends java.io.OutputStream{

		/**
		 * WsMessagesWindow.OutputStream Constructor.
		 */
		public OutputStream() {
			
		}

		/* (non-Javadoc)
		 * @see java.io.OutputStream#write(int)
		 */
		public void write(int x){
			// Clearing the flag stops addMessage from adding a leading newline, so stream output
			// does not gain extra blank lines.
			m_bAddCR = false;
			// Adds just the byte's character, so text written a byte at a time reads.
			addMessage(new String(new byte[]{(byte)x}), ERROR_MESSAGE);			
		}
		/* (non-Javadoc)
		 * @see java.io.OutputStream#write(byte[], int, int)
		 */
		public void write(byte[] data, int offset, int length){
			m_bAddCR = false;
			// Bytes are decoded with the platform default charset, and a multi-byte character
			// split across two writes is decoded incorrectly.
			addMessage(bundle.getString("WsMessagesWindows.MetadataError.txt") + 
				new String(data, offset, length), ERROR_MESSAGE);			
		}		
	}

	/**
	 * Class used to trap STDOUT output from the metadata server (if used)
	 */
	public class LogStream extends java.io.OutputStream{

		/**
		 * WsMessagesWindow.LogStream Constructor.
		 */
		public LogStream() {
			
		}

		/* (non-Javadoc)
		 * @see java.io.OutputStream#write(int)
		 */
		public void write(int x){
			m_bAddCR = false;
			addMessage(new String(new byte[]{(byte)x}), INFO_MESSAGE);			
		}
		/* (non-Javadoc)
		 * @see java.io.OutputStream#write(byte[], int, int)
		 */
		public void write(byte[] data, int offset, int length){
			m_bAddCR = false;
			addMessage(new String(data, offset, length), INFO_MESSAGE);			
		}		
	}	
}
