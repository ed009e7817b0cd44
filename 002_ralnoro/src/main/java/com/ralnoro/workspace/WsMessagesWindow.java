package com.ralnoro.workspace;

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
 * The WsMessagesWindow displays informational messages. A shared instance is available through getInstance().
 */
public class WsMessagesWindow extends WATitledPane implements WsWorkspaceComponent
{
	private static final long serialVersionUID=1L;

	public static final int INFO_MESSAGE=0;
	public static final int ERROR_MESSAGE=1;

	protected JTextPane m_messagePane=null;
	private int m_nMaximumLineCount=200; // Show a maximum of 200 lines. Then, remove the older lines...

	private static WAdminResource bundle=WAdminResource.getBundle(WsMessagesWindow.class);
	private static SimpleAttributeSet errorMsgSet=new SimpleAttributeSet();
	private static SimpleAttributeSet infoMsgSet=new SimpleAttributeSet();
	private WsAbstractAction m_actClear;

	private OutputStream outputStream=new OutputStream();
	private LogStream logStream=new LogStream();
	
	private boolean m_bAddCR=false; // Add a CR to the start instead of the end of a message. We don't want an empty line at the end of the text pane...

	private static WsMessagesWindow g_instance;


	/**
	 * Runs once at class load: both styles take the text field font current at that moment and
	 * keep it afterwards.
	 */
	static
	{
		Font fntText=UIManager.getFont("TextField.font");

		StyleConstants.setForeground(errorMsgSet,Color.red);
		StyleConstants.setFontFamily(errorMsgSet,fntText.getName());
		StyleConstants.setFontSize(errorMsgSet,fntText.getSize());

		StyleConstants.setForeground(infoMsgSet,Color.black);
		StyleConstants.setFontFamily(infoMsgSet,fntText.getName());
		StyleConstants.setFontSize(infoMsgSet,fntText.getSize());
	}

	/**
	 * WsMessagesWindow constructor.
	 */
	public WsMessagesWindow()
	{
		super(bundle.getString("WsMessagesWindow.title"),false,false,false,true);

		WATextPane txt=new WATextPane();
		txt.setEditable(false);
		txt.setAutoSelect(false);
		txt.getAdapter().setPrintable(true);
		txt.getAdapter().setPrintTitle(bundle.getString("WsMessagesWindow.title"));
		txt.getAdapter().setPopupMenuRequestListener(new PopupMenuRequestListener());

		m_messagePane=txt;
		m_actClear=new ClearAction();

		setContents(new JScrollPane(m_messagePane));
		// Every new window replaces the shared instance, so getInstance returns the most recently
		// constructed one.
		g_instance=this;
	}

	/**
	 * Returns the shared instance of this window, creating it if needed.
	 *
	 * @return an instance of WsMessagesWindow.
	 */
	public static WsMessagesWindow getInstance()
	{
		// Builds a window on first use only when no constructor has run yet.
		if(g_instance==null)
			g_instance=new WsMessagesWindow();

		return g_instance;
	}

	/**
	 * Sets the maximum number of lines that appear in the messages window. When the maximum is reached, the first (oldest) line is deleted.
	 *
	 * @param nMaximumLineCount The maximum lines
	 */
	public void setMaximumLineCount(int nMaximumLineCount)
	{
		m_nMaximumLineCount=nMaximumLineCount;
	}

	/**
	 * Gets the maximum number of lines that appear in the messages window. When the maximum is reached, the first (oldest) line is deleted.
	 *
	 * @return The maximum lines
	 */
	public int getMaximumLineCount()
	{
		return m_nMaximumLineCount;
	}

	/**
	 * Add a message to this window.
	 * <p>
	 * The message type of this message is INFO_MESSAGE.
	 *
	 * @param msg The message to add to the window.
	 */
	public void addMessage(String msg)
	{
		addMessage(msg,INFO_MESSAGE);
	}

	/**
	 * Returns a stream whose output is added to this window as error messages.
	 *
	 * @return the error output stream
	 */
	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	/**
	 * Returns a stream whose output is added to this window as informational messages.
	 *
	 * @return the log output stream
	 */
	public LogStream getLogStream()
	{
		return logStream;
	}
	/**
	 * Add a message to this window.
	 *
	 * @param msg The message to add to the window.
	 * @param type The type of message to add. The message can be either an INFO_MESSAGE or an ERROR_MESSAGE
	 */
	public void addMessage(String msg,int type)
	{
		Workspace.getDefaultLogger().info(msg);
		// Check to see if we have too many lines in the window already. If so, throw old ones away.
		int nMessageLines=countLines(msg);
		// Paragraph elements count lines, and an empty document still has one, so this is at least
		// 1. E.g. with limit 200, 195 existing lines and 10 new lines, the 5 oldest lines go.
		int nExistingLines=m_messagePane.getStyledDocument().getDefaultRootElement().getElementCount();

		// A message as long as the limit or longer clears everything and is still inserted whole,
		// so the pane can then exceed the limit.
		if(nMessageLines>=m_nMaximumLineCount)
		{
			clear();
		}
		else if(nExistingLines+nMessageLines>m_nMaximumLineCount)
		{
			removeLines(nExistingLines+nMessageLines-m_nMaximumLineCount);
		}

		SimpleAttributeSet set;

		// An unknown type throws only after the message was logged and old lines were trimmed.
		if(INFO_MESSAGE==type)
			set=infoMsgSet;
		else if(ERROR_MESSAGE==type)
			set=errorMsgSet;
		else
			throw new IllegalArgumentException("Invalid type: "+type);

		// The separator goes before each message, never after, and the first message after clear
		// gets none.
		if(m_bAddCR)
			msg="\n"+msg;
		else
			m_bAddCR=true;

		try
		{
			m_messagePane.getDocument().insertString(m_messagePane.getDocument().getLength(),msg,set);
		}
		catch(BadLocationException e)
		{
			// this should never happen
			e.printStackTrace();
		}
	}

	/**
	 * Counts newline characters plus one: "" gives 1, "a\nb" gives 2 and "a\n" also gives 2. A
	 * null text throws NullPointerException.
	 */
	private int countLines(String sText)
	{
		int nLines=0;
		int iEnd=-1;

		do
		{
			nLines++;
			iEnd=sText.indexOf('\n',iEnd+1);
		}
		while(iEnd!=-1);

		return nLines;
	}

	private void removeLines(int nLines)
	{
		StyledDocument doc=m_messagePane.getStyledDocument();

		try
		{
			for(int iLine=0;iLine<nLines;iLine++)
			{
				Element ele=doc.getParagraphElement(0);
				// The first paragraph's end offset can lie one past the document length, so the
				// removal is capped at getLength.
				doc.remove(0,Math.min(ele.getEndOffset(),doc.getLength()));
			}
		}
		catch(BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Clear all messages from the message window
	 *
	 */
	public void clear()
	{
		m_messagePane.setText("");
		m_bAddCR=false;
	}

	@Override
	public void updateWorkspaceUIComponents(boolean bActive)
	{
		m_actClear.setActive(bActive);
	}
	
	public class OutputStream extends java.io.OutputStream
	{
	  /**
	   * Each write call becomes its own red message. A block write is prefixed with the resource
	   * text; write(int) adds just the byte's character, so text written byte by byte reads.
	   */
	  public void write(int x)
	  {
			m_bAddCR=false; // so we don't get that pesky newline on the bottom of the screen...
			addMessage(new String(new byte[]{(byte)x}),WsMessagesWindow.ERROR_MESSAGE);
	  }
		public void write(byte[] data, int offset, int length)
		{
			m_bAddCR=false; // so we don't get that pesky newline on the bottom of the screen...
			String messageType = bundle.getString("WsMessagesWindows.MetadataError.txt");
			// Bytes are decoded with the platform default charset.
			String messageContent = new String(data, offset, length);
			addMessage(messageType+messageContent,WsMessagesWindow.ERROR_MESSAGE);		
		}
	}

	public class LogStream extends java.io.OutputStream
	{
	  public void write(int x)
	  {
			m_bAddCR=false; // so we don't get that pesky newline on the bottom of the screen...
			addMessage(new String(new byte[]{(byte)x}),WsMessagesWindow.INFO_MESSAGE);
	  }
		public void write(byte[] data, int offset, int length)
		{
			m_bAddCR=false; // so we don't get that pesky newline on the bottom of the screen...
			addMessage(new String(data, offset, length),WsMessagesWindow.INFO_MESSAGE);		
		}
	}

	private class ClearAction extends WsAbstractAction
	{
		private static final long serialVersionUID=1L;

		public ClearAction()
		{
			super(bundle,"WsMessagesWindow.Action.Clear",257);

			setHidable(true);
			setMenuSupportId("clear");
		}

		public void actionPerformed(ActionEvent evt)
		{
			clear();
		}
	}

	/**
	 * This listener listens for requests to display the popup menu
	 */
	private class PopupMenuRequestListener implements WsPopupMenuRequestListener
	{
		public void popupMenuRequested(MouseEvent ev)
		{
			JPopupMenu mnuPopup=((WATextPane)m_messagePane).getAdapter().createDefaultPopupMenu();
			// Clear is inserted before the last two default items, or first when the menu has
			// fewer than two.
			int iInsert=Math.max(mnuPopup.getComponentCount()-2,0);

			mnuPopup.add(new JMenuItem(m_actClear),iInsert);
			mnuPopup.show(ev.getComponent(),ev.getX(),ev.getY());
		}
	}
}
