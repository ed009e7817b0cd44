/*
 * Modal dialog around an AppServerPanel for one AppServer, with optional info text and a separator
 * above the panel. initialize builds the panel, label and center panel before calling the
 * superclass initialize, and layoutWidgets places them in a grid before installing the center
 * panel as the main panel. Data exchange, validation and change checks are forwarded to the panel.
 * A confirmed cancel ends the server's session through termAppServer.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.visuals.AppServerPanel;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JSeparator;

public class AppServerDialog
	extends 
		WAStandardDialog
{
    private static final long serialVersionUID = 1L;

    private static WAdminResource bundle = WAdminResource.getBundle(AppServerDialog.class);

    protected WAPanel m_centerPanel;
	protected JLabel m_infoText;
	protected AppServerPanel m_appServerPanel;
    protected AppServer m_appServer;
    protected String m_strInfo;
	
    //==========================
    //  Constructor
    //==========================

    public AppServerDialog(Frame owner, AppServer appServer)
    {
    	// A null info text leaves the label blank.
    	this(owner, appServer, null);
    }
    
    public AppServerDialog(Frame owner, AppServer appServer, String strInfoText)
    {
        super(owner, 
              bundle.getString("AppServerDialog.Title.txt"), 
              true);

        m_strInfo = strInfoText;
        
        m_appServer = appServer;
    }

    //==========================
    //  Implementation
    //==========================   

    
    protected void initialize()
    {
    	m_appServerPanel = new AppServerPanel(m_appServer, false, false);

    	m_infoText = new JLabel();
    	if (m_strInfo != null)
    		m_infoText.setText(m_strInfo);

    	m_centerPanel = new WAPanel();
    	// The center panel and the dialog both take the panel's help topic, so help opens on the
    	// same topic from either.
    	m_centerPanel.setHelpTopic( m_appServerPanel.getHelpTopic() );

    	super.initialize();
    	
        setHelpTopic( m_appServerPanel.getHelpTopic() );
    }

    protected void layoutWidgets()
    {
        super.layoutWidgets();

        m_centerPanel.setLayout(new GridBagLayout());

		// The label sits at grid row 0, the separator at row 4 and the server panel at row 5, with
		// 10 pixels above the panel.
		m_centerPanel.add(
			m_infoText,
			new GridBagConstraints(0, 0, 4, 4, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 0), 0, 0));

		JSeparator
			m_separator = new JSeparator();
		m_centerPanel.add(
			m_separator,
			new GridBagConstraints(0, 4, 1, 4, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 0), 0, 0));

		m_centerPanel.add(
			m_appServerPanel,																						 
			new GridBagConstraints(0, 5, 4, 4, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 0, 0, 0), 0, 0));

		setMainPanel(m_centerPanel);
    }

 
    /**
     * Metadata and remote failures are reported to the user here and turn into a false result, so
     * callers only see success or failure.
     */
    public boolean doDataExchange(boolean saveToModel)
    {
    	try{
    		return m_appServerPanel.doDataExchange(saveToModel);
    	} catch (MdException e) {
    		MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
    		return false;
    	} catch (RemoteException re) {
    		Workspace.handleRemoteException(re);
    		return false;
    	}
    }
    
    public boolean validateData()
    {
    	return m_appServerPanel.validateData();
    }

	public boolean onCancel()
	{
		// Turn off the panel's data-changed flag before cancelling.
		m_appServerPanel.setDataChanged(false);
		// The server session is ended only when the superclass agrees to cancel; otherwise the
		// dialog stays open with its session.
		if (super.onCancel())
		{
			// If the user chose to cancel the Dialog then go ahead and clean up the
			// logged in connection.
			m_appServer.termAppServer();
			return true;
		}
		return false;
	}

	public boolean hasDataChanged()
	{
		boolean
			bChanged = super.hasDataChanged();
		// The panel is asked only when the dialog itself reports no change.
		if (!bChanged)
			bChanged = m_appServerPanel.hasDataChanged();
		return bChanged;
	}

}
