package com.ralnoro.workspace.imsmc.model;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * The <code>DisplayLater</code> class displays the messages of a <code>MessageHandler</code> later,
 * on the Swing event dispatch thread.  The display is queued as soon as the object is constructed.
 * 
 * @see MessageHandler
 */
class DisplayLater implements Runnable
{
	protected MessageHandler m_messageHandler;
	protected Component m_parent;

	public DisplayLater(Component c, MessageHandler mh)
	{
		m_messageHandler = mh;
		m_parent = c;
		// The object queues itself here, so both fields must be assigned before this call; run
		// happens later on the event dispatch thread.
		SwingUtilities.invokeLater(this);
	}

	public void run()
	{
		MessageUtil.displayMessages(m_parent, m_messageHandler);
	}
}
