package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The <code>WsTipOfDayDialog</code> class displays a "Tip of the day" dialog.  Clients can
 * specify any number of tips, and the user has the option to view the next tip, or to
 * permanently disable this dialog.  Tips are pulled from a string resource bundle, using
 * keys <code>TipOfDayDialog.Title<i>n</i>.txt</code> for each tip heading and
 * <code>TipOfDayDialog.Tip<i>n</i>.txt</code> for each tip.
 */
public class WsTipOfDayDialog extends WAStandardDialog
{
	
	/**************************************************************************
	 * Constants
	 **************************************************************************/
	
	private static final long serialVersionUID = 1L;

	/** Set to false for Tip of Day dialog to be ignored permanently */
	public static final String ShowProperty = "TipOfDayDialog.show";//$NON-NLS-1$

	/** The tip shown last */
	protected static final String TipProperty = "TipOfDayDialog.tip";//$NON-NLS-1$
	
	/***************************************************************************
	 * Members
	 **************************************************************************/
	
	/** Single instance of this object */
	private static WsTipOfDayDialog s_dlgTipOfDay;

	/** Next tip button */
	protected JButton m_btnNextTip;

	/** String resources local to this class */
	private static WAdminResource m_bundle = WAdminResource.getBundle(WsTipOfDayDialog.class);
	
	/** Resource bundle with tips */
	private static WAdminResource s_bundleTips;
	

	/***************************************************************************
	 * Methods
	 **************************************************************************/
	
	/**
	 * Sets the string resource bundle containing tips
	 * 
	 * @param bundleTips
	 *            string resource bundle containing "tip of the day" tips
	 */
	public static void setTipsBundle(WAdminResource bundleTips)
	{
		s_bundleTips = bundleTips;
	}
	
	/**
	 * Displays the "Tip of the day" dialog.
	 * 
	 * @param bIgnoreSetting
	 *            true to display the Tip of the day dialog immediately, ignoring
	 *            whether it is disabled or not
	 */
	public static void showTipOfDayDialog(boolean bIgnoreSetting)
	{
		// Only one tip dialog exists at a time; a second request advances the open one instead of
		// creating another.
		if (s_dlgTipOfDay != null)
		{
			s_dlgTipOfDay.showNextTip();
		}
		else
		{
			if (!bIgnoreSetting)
			{
				WorkspaceFile AppDefs = Workspace.getWorkspace().getAppDefaultsFile();
				// A missing property counts as enabled, so tips are shown until the user turns
				// them off.
				if (!AppDefs.getPropertyBoolean(ShowProperty, true))
					return;
			}
			// The instance is stored before doShow, which can still return early, leaving it set
			// until dispose clears it.
			s_dlgTipOfDay = new WsTipOfDayDialog();
			s_dlgTipOfDay.doShow(bIgnoreSetting);
		}
	}
	
	/**
	 * Creates a new "Tip of the day" dialog box.
	 */
	private WsTipOfDayDialog()
	{
		super(Workspace.getWorkspace(), m_bundle.getString("WsTipOfDayDialog.Title.txt"));
		setResizable(true);
	}

	/**
	 * Creates a new "Tip of the day" dialog box.
	 * 
	 * @param frmOwner
	 *            the owner of the dialog box
	 * @param bundleTips
	 *            resource bundle with tips
	 */
	public WsTipOfDayDialog(JFrame frmOwner, WAdminResource bundleTips)
	{
		super(Workspace.getWorkspace(), m_bundle.getString("WsTipOfDayDialog.Title.txt"));
		// This constructor replaces the shared tips bundle for every instance, not just this one.
		s_bundleTips = bundleTips;
		setResizable(true);
	}
	
	/**
	 * Shows the dialog box, unless the user has elected not to show the dialog again.
	 * 
	 * @param bIgnoreSetting
	 *            true to display the Tip of the day dialog immediately, ignoring
	 *            whether it is disabled or not
	 */
	public void doShow(boolean bIgnoreSetting)
	{
		// Repeats the check from showTipOfDayDialog because this method is public and can be
		// called on its own.
		if (!bIgnoreSetting)
		{
			WorkspaceFile AppDefs = Workspace.getWorkspace().getAppDefaultsFile();
			if (!AppDefs.getPropertyBoolean(ShowProperty, true))
				return;
		}
		
		//  The dialog must be shown only from within the EventDispatchThread
		if (SwingUtilities.isEventDispatchThread())
		{
			show();
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					show();
				}
			});
		}
	}

	/**
	 * Initializes this dialog box.
	 */
	protected void initialize()
	{
		super.initialize();
	
		//
		// Initialize buttons
		//
		m_btnNextTip = new JButton(m_bundle.getString("WsTipOfDayDialog.NextTip.txt"));
		// Only the first character of the mnemonic resource is used; an empty string would throw
		// here.
		m_btnNextTip.setMnemonic(m_bundle.getString("WsTipOfDayDialog.NextTip.mnem").charAt(0));
		m_btnNextTip.addActionListener(this);

		// The main panel reads s_bundleTips while it is built, so a tips bundle must be set before
		// the dialog is initialized.
		setMainPanel(new cMainPanel());
	}
	
	/**
	 * Updates the buttons panel.
	 */
	protected void updateButtonsPanel()
	{
		m_pnlButtons.removeAll();
		m_pnlButtons.setLayout(new WsButtonsLayout());
		m_pnlButtons.add(m_btnNextTip);
		m_pnlButtons.add(m_btnOk);
		((WARootPane)getRootPane()).setRealDefaultButton(m_btnOk);
	}
	
	/**
	 * Processes an action performed by the specified event.
	 * 
	 * @param e action event
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_btnNextTip)
		{
			showNextTip();
		}
		else
		{
			super.actionPerformed(e);
		}
	}

	/**
	 * Shows the next tip in the sequence
	 */
	public void showNextTip()
	{
		try
		{
			// Passing false loads the next tip into the controls rather than saving the checkbox
			// state.
			m_pnlMain.doDataExchange(false);
		}
		catch (MdException ex)
		{
			ex.printStackTrace();
		}
		catch (RemoteException re)
		{
			Workspace.handleRemoteException(re);
		}
	}
	
	/**
	 * Disposes of this dialog.
	 */
	public void dispose()
	{
		super.dispose();
		// Clears the single instance so the next showTipOfDayDialog builds a fresh dialog.
		s_dlgTipOfDay = null;
	}
	
	/***************************************************************************
	 * Main panel
	 **************************************************************************/
	
	protected class cMainPanel extends WAPanel
	{
		
		/**************************************************************************
		 * Constants
		 **************************************************************************/
		
		private static final long serialVersionUID = 1L;
		
		/***************************************************************************
		 * Members
		 **************************************************************************/

		/** Image label */
		protected JLabel m_lblImage;
	
		/** Disable tips chbox */
		protected JCheckBox m_ckbDisable;
		
		/** Text area with tip */
		protected WATextArea m_txtTip;
		
		/** Label with tip title */
		protected JLabel m_lblTitle;
		
		/***************************************************************************
		 * Methods
		 **************************************************************************/
		
		/**
		 * Creates a new TipOfDayDialog.cMainPanel
		 */
		public cMainPanel()
		{
			initialize();
			layoutWidgets();
		}
		
		/**
		 * Initializes the panel.
		 */
		protected void initialize()
		{
			//  Get the image from the global tips resource bundle
			m_lblImage = new JLabel(s_bundleTips.getImageIcon("TipOfDayDialog.image"));
			m_lblTitle = new JLabel();
			m_ckbDisable = new JCheckBox(m_bundle.getString("WsTipOfDayDialog.DisableTips.txt"));
			m_txtTip = new WATextArea(10, 40);
			
			m_ckbDisable.setMnemonic(m_bundle.getString("WsTipOfDayDialog.DisableTips.mnem").charAt(0));
			m_txtTip.setBehavior(WATextArea.LABEL_BEHAVIOR);
			m_txtTip.setLineWrap(true);
			m_txtTip.setWrapStyleWord(true);
			m_txtTip.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			Font fntLabel = m_lblTitle.getFont();
			// The title font is 1.5 times the default label size, e.g. 12 becomes 18.
			Font fntTitle = fntLabel.deriveFont(Font.PLAIN, (float)(fntLabel.getSize() * 1.5));
			m_lblTitle.setFont(fntTitle);
		}
		
		/**
		 * Layout widgets in this dialog.
		 */
		protected void layoutWidgets()
		{
			setLayout(new GridBagLayout());
			add(m_lblImage, new GridBagConstraints(1, 1, 1, 2, 0.5, 1.0,
					                               GridBagConstraints.NORTH,
					                               GridBagConstraints.BOTH,
					                               new Insets(0, 0, 0, 5), 0, 0));
			add(m_lblTitle, new GridBagConstraints(2, 1, 1, 1, 0.5, 0.0,
			                                       GridBagConstraints.NORTH,
			                                       GridBagConstraints.BOTH,
			                                       new Insets(0, 5, 0, 0), 0, 0));
			add(m_txtTip, new GridBagConstraints(2, 2, 1, 1, 0.5, 1.0,
					                             GridBagConstraints.NORTH,
					                             GridBagConstraints.BOTH,
					                             new Insets(5, 5, 0, 0), 0, 0));
			add(m_ckbDisable, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
					                                 GridBagConstraints.WEST,
					                                 GridBagConstraints.NONE,
					                                 new Insets(5, 5, 0, 0), 0, 0));
		}
		
		/**
		 * Validates data in controls.
		 * <p>
		 * All controls that require validation should override this method.
		 * Per default, this method returns true.
		 * 
		 * @return true if the data validation did not fail
		 */
		public boolean validateData()
		{
			return true;
		}
		
		/**
		 * Updates data in controls.
		 * <p>
		 * If <code>bExchangeToModel</code> is true, saves whether the dialog should be
		 * shown again; otherwise loads the next tip into the controls.
		 * 
		 * @param bExchangeToModel true to update data in the model (default is true)
		 * @return always true
		 * @throws MdException if a metadata error occurs
		 * @throws RemoteException if a remote error occurs
		 */
		public boolean doDataExchange(boolean bExchangeToModel) throws MdException, RemoteException
		{
			WorkspaceFile AppDefs = Workspace.getWorkspace().getAppDefaultsFile();
			
			if (bExchangeToModel)
			{
				// The checkbox means "disable", so its state is inverted before it is stored as
				// the show flag.
				AppDefs.setPropertyBoolean(ShowProperty, !m_ckbDisable.isSelected());
			}
			else
			{
				// Tips are numbered from 1; the stored value is the next tip to show.
				int iTip = AppDefs.getPropertyInt(TipProperty, 1);
				String sTip = s_bundleTips.getRawString("TipOfDayDialog.Tip" + iTip + ".txt");
				// A missing key is read as past the last tip, so the sequence wraps to tip 1,
				// which must exist.
				if (sTip == null)
				{
					iTip = 1;
					sTip = s_bundleTips.getString("TipOfDayDialog.Tip" + iTip + ".txt");
				}
				String sTitle = s_bundleTips.getString("TipOfDayDialog.Title" + iTip + ".txt");
				// The counter is saved before display, so every load advances it even if the
				// dialog is then closed.
				AppDefs.setPropertyInt(TipProperty, iTip + 1);
				m_txtTip.setText(sTip);
				m_lblTitle.setText(sTitle);
			}
			return true;
		}
		
	}
	
}
