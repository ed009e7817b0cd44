/*
 * Keeps one shared combo box listing where work can be submitted: up to two entries, the workspace
 * server and the grid server of the default application server named in the workspace file.
 * loadSubmitType fills the box and a label-to-class-identifier map from that server's components.
 * It preselects the label saved as the SubmitType AppDefault, and it skips the reload while the
 * cached server id is unchanged. Choosing an entry writes its label back to the AppDefaults file,
 * and getSubmittedWorkLibrary turns the selected class identifier into a library name. A listener
 * on the workspace file reloads the list when the default server property changes.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.services.ServiceException;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAppServer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.HashMap;

public class SubmitType
{
    private static String REMOTE_LIBARY = "RMT_WORK";
    private static final String WORK_LIBREF = "WORK";
	/**
	 * Maps each display label from the bundle to its server component's class identifier; it is
	 * cleared and rebuilt together with the combo box on every real reload.
	 */
	private HashMap m_hSubmitTypes;
	private WAComboBox m_cSubmitType;
	/**
	 * Id the list was last loaded for; null or an empty string makes the next loadSubmitType
	 * reload instead of returning early.
	 */
	private String m_sAppServerId;
	private static final int BOX_HEIGHT = 21;
    private final static WAdminResource bundle = WAdminResource.getBundle(SubmitType.class);
	
	private PropertyChangeListener m_lsnrAppDefaults = null;
	private ActionListener m_lsnrSubmitTypeCombo = null;
	
	/**
	 * Built eagerly at class load, after bundle in textual order, so initialize can already read
	 * bundle; the Workspace must exist before SubmitType is first touched.
	 */
	private static SubmitType m_SubmitTypeInstance = new SubmitType();
	public static SubmitType getInstance()
	{
	    return m_SubmitTypeInstance;
	}
	
	private SubmitType()
	{
		initialize();
	}
	
	private void initialize()
	{
		m_cSubmitType = new WAComboBox();
        WorkspaceFile wsFile = Workspace.getWorkspace().getWorkspaceFile();
        m_lsnrAppDefaults = new cAppDefaultsListener();
        wsFile.addPropertyChangeListener(m_lsnrAppDefaults);
        
		// The map must exist before loadSubmitType runs, because it clears it.
		m_hSubmitTypes = new HashMap();
        loadSubmitType();

		m_cSubmitType.setToolTipText(bundle.getString("SubmitType.SubmitTypeCombo.ToolTip.txt"));
		String sWidth = bundle.getString("SubmitType.Prototype.txt");
		// Width is the prototype string's character count plus 100 pixels, not a font measurement:
		// a 10-character prototype gives 110 by 21.
		m_cSubmitType.setPreferredSize(new Dimension((sWidth.length() + 100), BOX_HEIGHT));
        m_cSubmitType.setMaximumSize(new Dimension((sWidth.length() + 100), BOX_HEIGHT));
        m_cSubmitType.setEditable(false);
        
        // Stays hidden and disabled until setActive, setVisible or setEnabled is called.
        m_cSubmitType.setVisible(false);
        m_cSubmitType.setEnabled(false);
        
        // Attached only after the first load, so filling the box during construction never writes
        // the AppDefault; later reloads run with it attached.
        m_lsnrSubmitTypeCombo = new cSubmitTypeComboListener();
        m_cSubmitType.addActionListener(m_lsnrSubmitTypeCombo);
	}
	
	public String getSubmittedWorkLibrary()
	{
		// Class identifier of the grid server component
		if ("D7E796B4-654C-4ab3-B690-657EE79309FB".equals(getInstance().getSelectedSubmitType()))
		{
			return REMOTE_LIBARY;
		}
		else
		{
			// Also taken when nothing is selected, since getSelectedSubmitType then returns null.
			return WORK_LIBREF;
		}
	}
	
    public void loadSubmitType()
    {
        WorkspaceFile ws = Workspace.getWorkspace().getWorkspaceFile();
        String sAppServerId = ws.getPropertyString("AppServer.Default");
        
        // Only a non-empty cached id equal to the current default, ignoring case, skips the
        // reload: a cached "A1" against "a1" returns early.
        if ((m_sAppServerId != null) && (m_sAppServerId.equalsIgnoreCase("")) == false)
        {
	        if (m_sAppServerId.equalsIgnoreCase(sAppServerId) == true)
	        {
	            return;
	        }
        }
    
        m_sAppServerId = sAppServerId;
        m_cSubmitType.removeAllItems( );
        m_hSubmitTypes.clear();

        MdObjectStore store = null;
        WsAppServer appServer = null;
        ServerComponent gridSC = null;
        ServerComponent workSC = null;
        
        try
        {
            // With no default server both components stay null, the box stays empty, and
            // m_sAppServerId keeps its null or empty value, so the next call tries again.
            if ((m_sAppServerId != null) && (m_sAppServerId.length() > 0) )
            {
                store = Workspace.getMdFactory().createObjectStore(null, "SubmitType store");
                appServer = WsAppServer.createDefaultAppServer();
                gridSC = appServer.getGridServerComponent();
                workSC = appServer.getWorkspaceComponent();       
            }

            // Get the AppDefault value and display it.
            String sDefaultSubmitType = getGlobalSubmitTypeDefault();
            
            //Populate the workspace server first
            if (workSC != null)
            {
                m_cSubmitType.addItem( bundle.getString("SubmitType.Workspace.txt") );
                m_hSubmitTypes.put ( bundle.getString("SubmitType.Workspace.txt"), workSC.getClassIdentifier() );
                
                if (sDefaultSubmitType.equalsIgnoreCase(bundle.getString("SubmitType.Workspace.txt")))
                    m_cSubmitType.setSelectedItem(bundle.getString("SubmitType.Workspace.txt"));
            }

            //Add the grid
            if (gridSC != null)
            {
                m_cSubmitType.addItem( bundle.getString("SubmitType.Grid.txt") );
                m_hSubmitTypes.put ( bundle.getString("SubmitType.Grid.txt"), gridSC.getClassIdentifier() );   
                
                if (sDefaultSubmitType.equalsIgnoreCase(bundle.getString("SubmitType.Grid.txt")))
                    m_cSubmitType.setSelectedItem(bundle.getString("SubmitType.Grid.txt"));
           }
        }
        catch ( MdException me )
        {
            MessageUtil.displayMetadataExceptionMessage(me, "Reading");
            // Clearing the id makes the next loadSubmitType retry rather than return early on a
            // failed load.
            m_sAppServerId = "";
        }
        catch ( RemoteException re )
        {
            Workspace.handleRemoteException(re);
            m_sAppServerId = "";
        }
        catch ( ServiceException se )
        {
            MessageUtil.displayServiceExceptionMessage(se);
            m_sAppServerId = "";
        }
        finally
        {
            // Dispose of the appServer and objectStore
            if (appServer != null)
                appServer.dispose();
                
            // dispose can throw RemoteException here; it is handled inside finally so cleanup does
            // not throw out of loadSubmitType.
            if (store != null)
            {
                try
                {
                    store.dispose();
                }
                catch ( RemoteException re )
                {
                    Workspace.handleRemoteException(re);
                }
            }
        }
    }

    public void setEnabled(boolean bEnabled)
    {
		m_cSubmitType.setEnabled(bEnabled);
    }

    //Shows or hides the combo box; reloads the submit types when shown
    public void setVisible(boolean bVisible)
    {
		m_cSubmitType.setVisible(bVisible);
		// Reloads each time the box is shown; loadSubmitType returns early when the default server
		// id is unchanged.
		if (bVisible == true)
		    loadSubmitType();
    }
    
    //Sets both the enabled and visible state
    public void setActive(boolean bActive)
    {
        setEnabled(bActive);
        setVisible(bActive);
    }

    //This gets the SubmitType AppDefault
    private String getGlobalSubmitTypeDefault()
    {
        return ( Workspace.getWorkspace().getAppDefaultsFile().getPropertyString("SubmitType", "") );
    }

    //This sets the SubmitType AppDefault
    private void setGlobalSubmitTypeDefault(String submitType)
    {
        Workspace.getWorkspace().getAppDefaultsFile().setPropertyString("SubmitType", submitType);
        // Each call saves the AppDefaults file, so every selection change is persisted at once.
        Workspace.getWorkspace().getAppDefaultsFile().saveExisting();
    }

	public String getAppServerId()
	{
	    return m_sAppServerId;
	}

	public String getSelectedSubmitType()
	{
	    String sName = (String)m_cSubmitType.getSelectedItem();
	    // Returns null when nothing is selected or the label is not in the map.
	    return (String)m_hSubmitTypes.get(sName);
	}

    public WAComboBox getSubmitTypeComboBox()
    {
    	return m_cSubmitType;
    }
    
    public void changeAppServer(String appServerId)
    {
 		//Don't update anything if the appserver id hasnt changed
 		if (m_sAppServerId.equalsIgnoreCase(appServerId) == true)
 		{
 			return;
 		}
 		else
 		{
 			// Nulling the cache forces the reload, which reads AppServer.Default from the
 			// workspace file rather than using appServerId.
 			m_sAppServerId = null;
 			loadSubmitType();
 		}    	
    }

	//This is a listener that reloads the submit type if the default server property changes
    protected class cAppDefaultsListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent e)
        {
            if(e.getPropertyName().equals( AppServerPanel.DefaultServerId ) )
            {
                loadSubmitType();
            }
        }
    }

    protected class cSubmitTypeComboListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // After removeAllItems in a reload there is no selection, and skipping null keeps the
            // saved default from being overwritten.
            if( m_cSubmitType.getSelectedItem() != null )
            {
                setGlobalSubmitTypeDefault( ( String ) m_cSubmitType.getSelectedItem() );
            }
        }
        
    }


}
