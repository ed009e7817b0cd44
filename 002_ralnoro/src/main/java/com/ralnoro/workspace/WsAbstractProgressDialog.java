package com.ralnoro.workspace;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Modal progress dialog that polls isComplete on a Swing timer and closes itself when the work
 * finishes.
 */
public abstract class WsAbstractProgressDialog extends JDialog
{
	private static final WAdminResource bundle = WAdminResource.getBundle(WsAbstractProgressDialog.class);

	// Class definitions
	public static final int					DEFAULT_DELAY = 250;
	
	// Widgets
	protected JProgressBar					m_barProgress;
	protected JLabel						m_lblText;
	protected Dimension						m_dimText;
	
	// Class members
	protected Timer							m_timerProgress;
	
	// Widgets
	private JButton							m_btnCancel;
	
	// Actions
	private AbstractAction					m_actCancel;

	// Class constructor(s)
	public WsAbstractProgressDialog(String sTitle, String sText)
	{
		// Owned by the workspace frame when no owner is given.
		this(Workspace.getWorkspace(), sTitle, sText);
	} // WsAbstractProgressDialog
	
	public WsAbstractProgressDialog(Frame frmOwner, String sTitle, String sText)
	{
		super(frmOwner, sTitle, true);
		initialize(sText);
		layoutWidgets();
	} // WsAbstractProgressDialog
	
	public WsAbstractProgressDialog(Dialog dlgOwner, String sTitle, String sText)
	{
		super(dlgOwner, sTitle, true);
		initialize(sText);
		layoutWidgets();
	} // WsAbstractProgressDialog
	
	// Class abstract methods
	protected abstract boolean isComplete();
	
	// Class methods
	public void setDelay(int msDelay)
	{
		// Rate in milliseconds at which completion and progress are polled; the default is
		// DEFAULT_DELAY, 250.
		m_timerProgress.setDelay(msDelay);
	} // setDelay
	
	public int getDelay()
	{
		return m_timerProgress.getDelay();
	} // getDelay
	
	/**
	 * The constructors always create the dialog modal, and this override keeps it that way.
	 */
	public void setModal(boolean bModal)
	{
		// The only modal we are is modal
		throw new UnsupportedOperationException("Cannot change this dialog to modeless");
	} // setModal
	
	public void show()
	{
		// All modals must start the timer first
		m_timerProgress.start();
		// A modal show blocks until the dialog closes, so the timer must already be running or
		// nothing would ever dispose the dialog.
		super.show();
	} // show()
	
	public void setText(String sText)
	{
		m_lblText.setText(sText);
	} // setText
	
	public String getText(String sText)
	{
		return m_lblText.getText();
	} // getText
	
	public void setCancelEnabled(boolean bEnabled)
	{
		// If the button is not enbled we must pack the dialog
		m_actCancel.setEnabled(bEnabled);
		// The hidden button takes no space, so pack shrinks the dialog and it is re-centred.
		m_btnCancel.setVisible(bEnabled);
		pack();
		
		// Re-center relative to target
		setLocationRelativeTo(getParent());
	} // setCancelEnabled
	
	public boolean isCancelEnabled()
	{
		return m_actCancel.isEnabled();
	} // isCancelEnabled
	
	public void setTextPreferredSize(Dimension dimTextLabel)
	{
		// Need to resize the dialog
		m_lblText.setPreferredSize(dimTextLabel);
		pack();
		
		// Re-center relative to target
		setLocationRelativeTo(getParent());
	} // setTextPreferredSize
	
	public Dimension getTextPreferredSize()
	{
		// Simply return the prefered size of the text label
		return m_lblText.getPreferredSize();
	} // getTextPreferredSize
	
	// Overridable methods
	protected int getProgressValue()
	{
		// By default we do not report progress so return -1 so the caller knows
		return -1;
	} // getProgressValue
	
	/**
	 * Runs from the constructor before layoutWidgets; subclass fields are not yet initialised at
	 * this point.
	 */
	protected void initialize(String sText)
	{
		// Setup the text label and progress bar
		m_lblText = new JLabel(sText);
		m_barProgress = new JProgressBar();
		
		// Note the preferred text size
		m_lblText.setPreferredSize(m_lblText.getPreferredSize());
		
		// Setup the timer
		m_timerProgress = new Timer(DEFAULT_DELAY, createTimerListener());
		
		// The close operation is nothing
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		// We do support a close operation that is the same as cancel
		this.addWindowListener(new WindowAdapter()
		{
			// Overrides
			public void windowClosing(WindowEvent e)
			{
				// Closing the window acts like Cancel only while cancelling is allowed; otherwise
				// it beeps and the dialog stays open.
				if(isCancelEnabled())
				{
					dispose();
				}
				else
				{
					Toolkit.getDefaultToolkit().beep();
				}
			} // windowClosing
		});
		
		// Create the cancel action for later use
		m_actCancel = new cCancelAction();
		
		// Create the cancel button
		m_btnCancel = new JButton(m_actCancel);
		
		// Assume that we do not support cancelling
		setCancelEnabled(false);
		
		// Hook up the input map for the button
		m_btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
		// Escape anywhere in the window fires the same cancel action, which does nothing while the
		// action is disabled.
		m_btnCancel.getActionMap().put("Cancel", m_actCancel);
	} // initialize
	
	protected void layoutWidgets()
	{
		// Lay out the two widgets
		JPanel pnlContents = (JPanel)getContentPane();
		pnlContents.setLayout(new GridBagLayout());
		
		// Layout the widgets
		pnlContents.add(m_lblText, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		pnlContents.add(m_barProgress, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		pnlContents.add(m_btnCancel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		
		// Size the frame
		pack();
		
		/**
		 *	Expand the progress dialog width to accomodate title bar size.
		 */
		try
		{
			Object obj = UIManager.getDefaults().get("InternalFrame.titleFont");
			Font titleFont = (Font)obj;
			FontMetrics fm = getFontMetrics(titleFont);
			int titleWidth = fm.stringWidth(getTitle());
			// Width is the title text plus 70 pixels, so a 200 pixel title asks for 270 pixels;
			// the dialog only grows and never shrinks.
			int dialogWidth = titleWidth + 70; // leave room for the title bar buttons
			if( dialogWidth > getSize().width )
			{
				// Grow only the width.
				setSize(dialogWidth, getSize().height);
			}
		}
		catch(Throwable t) { /* eat it */ }
		
		// Center relative to where we were
		setLocationRelativeTo(getParent());
	} // layoutWidgets
	
	protected ActionListener createTimerListener()
	{
		return new cTimerListener();
	} // createTimerListener

	// Listener(s)
	protected class cTimerListener implements ActionListener
	{
		// ActionEvents
		public void actionPerformed(ActionEvent e)
		{
			// Has the action completed
			if(isComplete())
			{
				// We're done
				dispose();
				// The check keeps running after disposal until the timer stops, so a final
				// progress update still happens on this tick.
				m_timerProgress.stop();
			}
			
			// Note the progress the operation might have actully made
			int value = getProgressValue();
			
			// If progress was not reported use our bouncing progress bar
			if(value!=-1)
			{
				m_barProgress.setValue(value);
			}
			else
			{
				// Just rock it back and forth
				value = m_barProgress.getValue();
				// With no real progress reported, the bar climbs in steps of 5 and wraps to 0 past
				// its maximum; at the default maximum of 100 that is 21 ticks per cycle.
				value += 5;
				
				// Reset as if it is was a forward only process (from our point of view)
				if(value>m_barProgress.getMaximum())
				{
					value = 0;
				}				
				m_barProgress.setValue(value);
			}
		} // actionPerformed
		
	} // cTimerListener

	// Actions
	protected class cCancelAction extends WsAbstractAction
	{
		private static final long	serialVersionUID	= 1L;

		// Construction
		public cCancelAction()
		{
			putValue(Action.NAME, bundle.getString("Common.Cancel.txt"));
		} // cCancelAction
		
		// ActionListener
		public void actionPerformed(ActionEvent ev)
		{
			// Cancelling only disposes the dialog; the work itself is not told to stop here.
			dispose();
		} // actionPerformed
	} // cCancelAction
	
} // WsAbstractProgressDialog
