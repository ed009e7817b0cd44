package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WARootPane;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsButtonsLayout;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * a warning message dialog with a checkbox using which 
 * user can stop seeing this warning message in the future
 */
public class MetadataMIMBCheckBoxDialog extends WAStandardDialog
{

	private static final long serialVersionUID = 1L;

	/**
	 * Key in the application defaults file; a missing entry reads as true, so the dialog shows
	 * until the user turns it off.
	 */
	public static final String ShowProperty = "MIMB.ShowWarning";
	
	protected JButton m_btnOK;
	/**
	 * Shared by all instances and by cMainPanel, which reads its strings during construction.
	 */
	private static WAdminResource m_bundle = new WAdminResource(MetadataMIMBCheckBoxDialog.class);
	
	/**
	 * frmOwner is not used; the dialog is always owned by the workspace and is modal.
	 */
	public MetadataMIMBCheckBoxDialog(JFrame frmOwner) 
	{  
		super(Workspace.getWorkspace(), m_bundle.getString("MetadataCommon.NoClassDef.Title.txt"), true);  
		setResizable(true);	
	
    }

	/**
	 * displays the WAdmin "Bridge Warning" dialog if not set otherwise.
	 * if reset user can stop seeing this dialog in future. 
	 * @param bIgnoreSetting show the dialog irrespective of user preference
	 */
    public void doShow(boolean bIgnoreSetting)
    {
    	// Passing true skips the preference check, so the dialog can be shown again after the user
    	// turned it off.
    	if (!bIgnoreSetting)
    	{
	    	// check if user want to see this dialog
	    	WorkspaceFile AppDefs = Workspace.getWorkspace().getAppDefaultsFile();
			if (!AppDefs.getPropertyBoolean(ShowProperty, true))
				return;		    	
    	}
    	// A new panel is built on every call, so the message text is reloaded each time the dialog
    	// is shown.
    	setMainPanel(new cMainPanel());
    	// Swing components must be shown on the event dispatch thread; from any other thread the
    	// show is queued there.
    	if(SwingUtilities.isEventDispatchThread())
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

	protected void initialize() 
	{
	    // Initialize the base class 
	    super.initialize();
	}
	
	/**
	 * Update the buttons panel. The updates depend on the state of the dialog.
	 */    
	protected void updateButtonsPanel() 
	{
		// Listeners are removed before removeAll and added again at the end, so repeated calls
		// never leave a handler attached twice.
		removeKeyListeners(m_pnlButtons, m_KeyHandler);
		m_pnlButtons.removeAll();			
		// Use the workspace buttons layout so the buttons are all the same size.
		m_pnlButtons.setLayout(new WsButtonsLayout());
		
		// Add the OK button to the buttons pane.
		m_pnlButtons.add(m_btnOk);
		// Tell the root pane the OK button is the default button.
		((WARootPane)getRootPane()).setRealDefaultButton(m_btnOk);
		addKeyListeners(m_pnlButtons, m_KeyHandler);
	}    	  
	
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);		
		
	}	    
    
	protected class cMainPanel extends WAPanel
	{

		private static final long serialVersionUID = 1L;
		
		protected JCheckBox m_ckbDisable;
		protected WATextArea m_txtMsg1;
		protected WATextArea m_txtMsg2;
		
		
	    public cMainPanel() 
	    {
	        // Initialize controls on this panel
	    	initialize();
	    	
	        // Layout the controls
	    	layoutWidgets();
	            
	    }
	    
        protected void initialize()
    	{
    	    // Create the widgets
    		m_ckbDisable = new JCheckBox(m_bundle.getString("MetadataWarningDialog.Disable.txt"));
    		m_txtMsg1 = new WATextArea(4,56);
    		m_txtMsg2 = new WATextArea(5,56);
    		
    		// Only the first character of the resource string is used, and an empty string would
    		// make charAt throw.
    		m_ckbDisable.setMnemonic(m_bundle.getString("MetadataWarningDialog.CheckBox.mnem").charAt(0));
    		
    		// Both text areas get the same behavior, wrapping and padding, so the two messages
    		// look alike.
    		m_txtMsg1.setBehavior(1);
    		m_txtMsg1.setLineWrap(true);
    		m_txtMsg1.setWrapStyleWord(true);
    		m_txtMsg1.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
    		
    		m_txtMsg2.setBehavior(1);
    		m_txtMsg2.setLineWrap(true);
    		m_txtMsg2.setWrapStyleWord(true);
    		m_txtMsg2.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
    	}    
    	    
	    protected void layoutWidgets()
	    {
	    	// Create a Grid Bag to manage the layout
	        setLayout(new GridBagLayout());
	        // Both text areas have weighty 1.0, so extra height is shared between the two
	        // messages.
	        add(m_txtMsg1, new GridBagConstraints(1,1,1,1,0.5,1.0,GridBagConstraints.NORTH,GridBagConstraints.BOTH,new Insets(5,5,0,0),0,0));
	        add(m_txtMsg2, new GridBagConstraints(1,2,1,1,0.5,1.0,GridBagConstraints.NORTH,GridBagConstraints.BOTH,new Insets(5,5,0,0),0,0));
	        // Grid row 5 still places the checkbox below both messages, since GridBagLayout skips
	        // empty rows.
	        add(m_ckbDisable,new GridBagConstraints(1,5, 1, 1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE,  new Insets(5, 5, 0, 0),0,0));
	        
	    }

	    public boolean validateData()
	    {
	        return true;
	    }
	
	    /**
	     * Saving writes the inverse of the checkbox: checked stores false, which makes doShow
	     * return early from then on.
	     */
	    public boolean doDataExchange(boolean bExchangeToModel) throws MdException, RemoteException
	    {
	    	WorkspaceFile AppDefs = Workspace.getWorkspace().getAppDefaultsFile();
	    	// if we are moving data back to the model
	    	if(bExchangeToModel)
	    	{
	    		// check the state of the dialog off switch and if selected resets the dialog	    		    		
		    	// set the "MIMB.ShowWarning" property to false if user want the dialog off. otherwise its set to true
		    	AppDefs.setPropertyBoolean(ShowProperty ,m_ckbDisable.isSelected() ? false : true);		    			    	
	    	}
	    	else
	    	{	    		
	    		// Loading fills the message text here rather than in initialize, and turns off
	    		// Help for this dialog.
	    		String sMsg1 = m_bundle.getString("MetadataCommon.MINotFound.txt");
	    		String sMsg2 = m_bundle.getString("MetadataCommon.MINotFound2.txt");
	    		m_txtMsg1.setText(sMsg1);
	    		m_txtMsg2.setText(sMsg2);	    		
	    		// disable the Help button
	    		m_btnHelp.setEnabled(false);
	    	}
	    		        
	        return true;
	    }
	}
}
