package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.AppServer;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel displays SAS Server Options.
 */
public class AppServerOptionsTab extends WAPropertyTab {


	private static final long serialVersionUID = 1L;

	/**
	 * Instance of SAS App Server panel
	 */
	AppServerPanel m_appPanel;

	/**
	 * Instance of SAS App Server.
	 */
	AppServer m_appServer;

  /**
   *	Default constructor. 
   */
  public AppServerOptionsTab() {
  	m_appServer = new AppServer();
    _initialize();
  }

  /**
   *	Constructor that loads SAS App Server information. 
   */
  public AppServerOptionsTab(MdObjectStore oStore) {
  	// Must be set before _initialize, which hands m_appServer to the new panel.
  	m_appServer = new AppServer(oStore);
    _initialize();
  }

  /**
   * Implementation of the WAPropertyTab method. 
   * 
   * @param bSaveToModel Boolean True if saving to dataModel, else False. 
   * @return boolean Always True.
   */
  public boolean doDataExchange(boolean bSaveToModel)
      throws MdException, RemoteException {

		// Always returns true, whatever the panel's exchange does, so callers cannot detect
		// failure from the result.
		m_appPanel.doDataExchange(bSaveToModel);
		
    return true;
  }

  /**
   * Created with the tab, but _initialize never adds it to the layout.
   */
  JLabel topLabel = new JLabel(); 
  
  /**
   * Initializes the tab. 
   */
  public void _initialize() {
  	
  	// Create App Server Panel
  	m_appPanel = new AppServerPanel(m_appServer, false);
  	

    
    setLayout(new java.awt.GridBagLayout());
    
    // The panel spans three columns and three rows, stretches only horizontally and stays pinned
    // to the top left.
    add(m_appPanel, new GridBagConstraints(0, 0, 3, 3, 1.0, 0.0,
    		GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

    // Filler panel that takes up the remaining space
    JPanel tempForSpace = new JPanel();
    // Row 3 sits below the panel's three rows, and weighty 1.0 lets this filler take all leftover
    // height so the panel does not drift to the center.
    add(tempForSpace, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
    		GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));


    setHelpTopic("options_sasserver_tab");
    }
    

  /**
   * Call this function in order to validate data on this tab. 
   * 
   * @return true if the data is valid
   */
  public boolean validateData() {
	return m_appPanel.validateData();
  }

  /**
   * Saves the settings and cleans up the panel.
   */
  public void saveSettingsAndCleanUp(){
  	// The base tab is saved before the App Server panel.
  	super.saveSettingsAndCleanUp();
  	m_appPanel.saveSettingsAndCleanUp();
  }
  
  /**
   * Sets the editable state for components in WAPropertyTab.
   * @param bEditable whether the components are editable
   */  
  public void setEditable(boolean bEditable) {
    super.setEditable(bEditable);
    m_appPanel.setEditable(bEditable);
  }

}
