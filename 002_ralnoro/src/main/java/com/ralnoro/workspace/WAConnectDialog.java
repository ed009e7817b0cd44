package com.ralnoro.workspace;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Dialog is used to either pick an existing workspace to open or
 * used to select an option to create a new workspace
 */
public class WAConnectDialog extends WAStandardDialog
{

	private static final long serialVersionUID = 1L;
	
	protected Workspace m_workspace;                        //reference to MVC controller
	protected WorkspaceFile m_workspaceFile;                //workspace defaults file
	protected WorkspaceFile m_appDefaultsFile;              //application defaults file
	protected HashMap m_hmWorkspaces;                       //workspace names mapped to their filenames
	protected boolean m_bCreateNewWorkspace;                //determine if this is a new or existing workspace
	protected boolean m_bRepositoryRequired;                //flag on when repository setup is required
	private boolean m_bAddRepositoryEnabled;                //flag on when adding a repository is enabled on edit wizard
	private boolean m_showProjectPanel;                     //flag on when the Projects panel is enabled on edit wizard
	protected JLabel m_lblNewImage;                         //image label for new workspace
	protected JLabel m_lblOpenImage;                        //image label for existing workspace
	protected JRadioButton m_radNew;                        //radio button for new workspace
	protected JRadioButton m_radOpen;                       //radio button for existing workspace
	protected WAComboBox m_cmbWorkspace;                    //existing workspaces combo box
	protected JButton m_btnEdit;                            //edit workspace options button
	protected JButton m_btnDelete;                          //delete existing workspace button
	protected JCheckBox m_cbReload;                         //reload last workspace checkbox
	
	//local ActionListeners
	protected cWorkspaceComboActionListener m_workspaceComboActionListener;
	
	//constants
	private static WAdminResource bundle = WAdminResource.getBundle(WAConnectDialog.class);
	
	/** 
	 * Constructor, the title argument is ignored.
	 * The repository connection panel is enabled when the connection wizard appears.
	 */
	public WAConnectDialog( Frame frame, String title )
	{
		// The title argument is dropped; the dialog always takes its title from the resource
		// bundle and starts with the repository panel off.
		this(frame, false);
	}

	/** 
	 * Constructor 
	 * The repository connection panel is enabled when the connection wizard appears.
	 */
	public WAConnectDialog( Frame frame )
	{
		this(frame, false);
	}
    
	/** 
	 * Constructor 
	 * 
	 * @param   frame     parent frame
	 * @param   bRepositoryRequired   flag on when repository connection panel is enabled on create wizard
	 */
	public WAConnectDialog( Frame frame, boolean bRepositoryRequired )
	{
		this(frame, bRepositoryRequired, true);
	}
	
	/** 
	 * Constructor 
	 * 
	 * @param   frame     parent frame
	 * @param   bRepositoryRequired   flag on when repository connection panel is enabled on create wizard
	 * @param   bAddRepositoryEnabled true when adding a repository connection is enabled on edit wizard
	 */
	public WAConnectDialog( Frame frame, boolean bRepositoryRequired, boolean bAddRepositoryEnabled )
	{
		this(frame, bRepositoryRequired, bAddRepositoryEnabled, true);
	}
	
	/** 
	 * Constructor 
	 * 
	 * @param   frame     parent frame
	 * @param   bRepositoryRequired   flag on when repository connection panel is enabled on create wizard
	 * @param   bAddRepositoryEnabled true when adding a repository connection is enabled on edit wizard
	 * @param   showProjectPanel      true when the Projects panel is enabled on edit wizard
	 */
	public WAConnectDialog( Frame frame, boolean bRepositoryRequired, boolean bAddRepositoryEnabled, boolean showProjectPanel )
	{
		// Passing true to the superclass makes the dialog modal, so show() blocks until it closes;
		// the edit handler relies on this when it reads the wizard's return value right after
		// show().
		super( frame, bundle.getString("ConnectDialog.Title.txt"), true );
        m_bRepositoryRequired = bRepositoryRequired;
        m_bAddRepositoryEnabled = bAddRepositoryEnabled;
        m_showProjectPanel = showProjectPanel;
        setResizable(true);
        setHelpProduct("newworkspace");
        setHelpTopic("metaserv");
	}

	/** 
	 * Initializes widgets and adds ActionListeners.
	 */
	protected void initialize()
	{
		super.initialize();
		
		//initialize local data
		m_workspace = Workspace.getWorkspace();
		m_workspaceFile = m_workspace.getWorkspaceFile();
		m_appDefaultsFile = m_workspace.getAppDefaultsFile();

		//initialize widgets
		m_radNew = new JRadioButton(bundle.getString("ConnectDialog.radNew.txt"));
		m_radOpen = new JRadioButton(bundle.getString("ConnectDialog.radOpen.txt"));
		m_cmbWorkspace = new WAComboBox();
		m_btnEdit = new JButton(bundle.getString("ConnectDialog.btnEdit.txt"));
		m_btnDelete = new JButton(bundle.getString("ConnectDialog.btnDelete.txt"));
        m_cbReload = new JCheckBox(bundle.getString("ConnectDialog.cbReload.txt"));

		//setup some widget properties
		m_cmbWorkspace.setSorted(true);
		// The prototype value fixes the combo's preferred width from this string, so long
		// workspace names don't resize the dialog while the list reloads.
		m_cmbWorkspace.setPrototypeDisplayValue("MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM");
		
		//mnemonics
		m_radNew.setMnemonic(bundle.getString("ConnectDialog.radNew.mnem").charAt(0));
		m_radOpen.setMnemonic(bundle.getString("ConnectDialog.radOpen.mnem").charAt(0));
		m_btnEdit.setMnemonic(bundle.getString("ConnectDialog.btnEdit.mnem").charAt(0));
		m_btnDelete.setMnemonic(bundle.getString("ConnectDialog.btnDelete.mnem").charAt(0));
		m_cbReload.setMnemonic(bundle.getString("ConnectDialog.cbReload.mnem").charAt(0));

		//setup radio button group
		ButtonGroup bg = new ButtonGroup();
		bg.add(m_radNew);
		bg.add(m_radOpen);
		// Open is the default choice. If doDataExchange(false) finds no usable workspace, it
		// overrides this and forces New.
		m_radOpen.setSelected(true);
		m_bCreateNewWorkspace = false;
        
		m_cbReload.setSelected(false);
        
		//add some local action listeners
		m_workspaceComboActionListener = new cWorkspaceComboActionListener();
        m_radNew.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
                    m_cmbWorkspace.setEnabled(false);   
                    m_btnEdit.setEnabled(false);
                    m_btnDelete.setEnabled(false);
                    m_cbReload.setEnabled(false);
					m_bCreateNewWorkspace = true;
				}
			}
		);
        m_radOpen.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					m_cmbWorkspace.setEnabled(true);
                    m_btnEdit.setEnabled(true);
                    m_btnDelete.setEnabled(true);
                    m_cbReload.setEnabled(true);
					m_bCreateNewWorkspace = false;
				}
			}
		);
        m_cmbWorkspace.addActionListener(m_workspaceComboActionListener);
        m_btnEdit.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The wizard gets the current reload checkbox state, so what it shows matches
					// what the dialog shows.
					WAConnectWizard connectWiz = new WAConnectWizard(WAConnectDialog.this, true, m_bRepositoryRequired, m_bAddRepositoryEnabled, m_showProjectPanel, m_cbReload.isSelected());
                    WorkspaceUtil.centerFourth(connectWiz); 
		    connectWiz.show();
                    // Only FINISH and OK reload the list. Any other value leaves the combo
                    // and the open workspace file as they are.
                    if (connectWiz.getReturnValue() == WAWizardDialog.FINISH || 
                        connectWiz.getReturnValue() == WAStandardDialog.OK)
                    {
                        doDataExchange(false);
                    }
				}
			}
		);
        m_btnDelete.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
                    //delete selected object
                    int iChoice = MessageUtil.displayMessage(
                        bundle.formatString("ConnectDialog.DeleteWorkspace.txt", m_workspaceFile.getPropertyString("Name")), 
                        bundle.getString("ConnectDialog.DeleteWorkspace.Title.txt"), 
                        JOptionPane.QUESTION_MESSAGE, 
                        JOptionPane.YES_NO_OPTION);

                    if (iChoice == JOptionPane.YES_OPTION)
                    {
                        // The defaults file is closed first so the deleted workspace's data is not
                        // written back out later.
                        m_workspaceFile.closeExisting();   //make sure existing data is not written out again
                        
                        boolean brc;
                        // The file path comes from the name-to-file map that the last reload
                        // built. That map is only filled when the workspace directory exists.
                        String strFilename = (String)m_hmWorkspaces.get(m_cmbWorkspace.getSelectedItem());
                        File workspaceFile = new File(strFilename);
                        if (workspaceFile.exists())
                        {
                            // A failed delete only shows a message. The list is reloaded either
                            // way, so a file that still exists shows up again.
                            brc = workspaceFile.delete();
                            if (!brc)
                            {
                                MessageUtil.displayMessage(
                                    bundle.getString("ConnectDialog.DeleteWorkspace.Error.txt"), 
                                    JOptionPane.ERROR_MESSAGE );
                            }
                        }                        
                        // The reload rebuilds the combo and reopens whichever workspace is
                        // selected after the delete.
                        doDataExchange(false);
                    }
                    //do nothing for any other choice, the file is not deleted
				}
			}
		);
	}
    
	/** 
	 * Layout the widgets
	 */ 
	protected void layoutWidgets()
	{
		//construct existing workspace panel
		WAPanel pnlWorkspace = new WAPanel();
		pnlWorkspace.setLayout(new GridBagLayout());
		pnlWorkspace.add(m_cmbWorkspace, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,      GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 5), 0, 0));
		pnlWorkspace.add(m_btnEdit,      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 0), 0, 0));
		pnlWorkspace.add(m_btnDelete,    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 0), 0, 0));
        pnlWorkspace.add(m_cbReload,     new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 0), 0, 0));
		
		//construct main panel
		WAPanel pnlMain = new WAPanel();
		pnlMain.setLayout(new GridBagLayout());
		pnlMain.add(m_radNew,      new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,      GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5), 0, 0));
		pnlMain.add(m_radOpen,     new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,      GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5), 0, 0));
		// The left inset of 22 indents the workspace panel under the radio buttons, which shows it
		// belongs to the Open choice.
		pnlMain.add(pnlWorkspace,  new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 22, 5, 5), 0, 0));
		
		//set main panel and layout
		setMainPanel(pnlMain);
		super.layoutWidgets();
	}
	
	/** 
	 * Initialize from model or save to model
	 * 
	 * @param bSaveToModel   true when data should be saved to model.
	 * @return               Return true if successful. 
	 */
	public boolean doDataExchange(boolean bSaveToModel)
	{
		if (!bSaveToModel)
		{
            // The listener is detached while the items are cleared. Otherwise removeAllItems would
            // fire it and it would call openExisting on a null selection in the middle of the
            // rebuild.
            m_cmbWorkspace.removeActionListener(m_workspaceComboActionListener);
            m_cmbWorkspace.removeAllItems();
            m_cmbWorkspace.addActionListener(m_workspaceComboActionListener);

			//get the workspace directory
			File workspaceDir = new File(m_appDefaultsFile.getPropertyString("WorkspacePath"));
			m_hmWorkspaces = new HashMap();
			if (workspaceDir.isDirectory())
			{
                //create a sorted list of workspace names and their respective paths
                ArrayList alWorkspaceNames = new ArrayList();
                
                String[] arrWorkspaceFiles = workspaceDir.list();
                // Each directory entry is opened as a workspace file. An entry is listed only when
                // its Name, host and port are all non-empty, so files that lack any of them are
                // hidden.
                for (int i = 0; i < arrWorkspaceFiles.length; i++)
                {
                    String strFilename = workspaceDir.getAbsolutePath() + System.getProperty("file.separator") + arrWorkspaceFiles[i];
                    WorkspaceFile workspaceFile = new WorkspaceFile(strFilename);
                    String strWorkspaceName = workspaceFile.getPropertyString("Name");
                    String strWorkspaceHost = workspaceFile.getPropertyString("host");
                    String strWorkspacePort = workspaceFile.getPropertyString("port");
                    
                    if (strWorkspaceName.compareTo("") != 0 && strWorkspaceHost.compareTo("") != 0 && strWorkspacePort.compareTo("") != 0)
                    {
                        alWorkspaceNames.add(strWorkspaceName);
                        // The map is keyed by workspace name, so two files with the same Name keep
                        // only the last path read. The name list, though, still holds the name
                        // twice.
                        m_hmWorkspaces.put(strWorkspaceName, strFilename);
                    }
                }
                
                // With no usable workspace the method returns early. The combo stays empty, the
                // Open controls are disabled and m_workspaceFile is not reopened.
                if (alWorkspaceNames.size() == 0)
                {
                    //no usable workspace exists, so only creating a new one is possible
                    m_bCreateNewWorkspace = true;
                    m_radNew.setSelected(true); 
                    m_radOpen.setEnabled(false);
                    m_cmbWorkspace.setEnabled(false);
                    m_btnEdit.setEnabled(false);
                    m_btnDelete.setEnabled(false);
                    m_cbReload.setEnabled(false);                   
                    
                    return true;
                }
                
                // The names are sorted here as well as in the sorted combo, so the items are added
                // in alphabetical order.
                Collections.sort(alWorkspaceNames);
                for (int i = 0; i < alWorkspaceNames.size(); i ++)
                {
                    m_cmbWorkspace.addItem(alWorkspaceNames.get(i));
                }
            }
			
			//override the selection on the combo with value from defaults file
			String strLastWorkspace = m_appDefaultsFile.getPropertyString("LastWorkspace");
			// LastWorkspace holds a file path, not a name, which is why it is matched against the
			// map's values. The file is then opened to find the name to select.
			if (m_hmWorkspaces.containsValue(strLastWorkspace))
			{
                //Load the properties of the workspace
                WorkspaceFile tmpWorkspaceFile = new WorkspaceFile(strLastWorkspace);
                if (tmpWorkspaceFile.isOpen())
                {
                    String strWorkspaceName = tmpWorkspaceFile.getPropertyString("Name");
                    if (strWorkspaceName.length() > 0)
                    {
                        m_cmbWorkspace.setSelectedItem(strWorkspaceName);
                    }
                }
			}
            else if (m_cmbWorkspace.getItemCount() > 0)
			{
				m_cmbWorkspace.setSelectedIndex(0);
			}
            
            // The selected workspace's file is opened explicitly here, because setSelectedItem may
            // not fire the listener when the item is already selected.
            if (m_cmbWorkspace.getItemCount() > 0)
                m_workspaceFile.openExisting((String)m_hmWorkspaces.get(m_cmbWorkspace.getSelectedItem()));
            m_cbReload.setSelected(m_appDefaultsFile.getPropertyBoolean("ReloadLastWorkspace", false));
        }
		else
		{
			//only save combobox selection if this is an "Open" workspace and not a "New" workspace
			if (m_radOpen.isSelected())
			{
				//set the application defaults file to the name of the selected workspace
				m_appDefaultsFile.setPropertyString("LastWorkspace", (String)m_hmWorkspaces.get(m_cmbWorkspace.getSelectedItem()));
                m_appDefaultsFile.setPropertyBoolean("ReloadLastWorkspace", m_cbReload.isSelected());
				m_appDefaultsFile.saveExisting();
			}
		}
		
		return true;
	}
	
	/**
	 * Validate data for meaningfulness
	 */
	public boolean validateData()
	{
		//validate that a host and port exist for the current workspace when opening an existing one
		if (m_radOpen.isSelected() && (m_workspaceFile.getPropertyString("host").compareTo("") == 0 || m_workspaceFile.getPropertyString("port").compareTo("") == 0))
		{
			//check selected workspace host and port values
			m_cmbWorkspace.requestFocus();
			MessageUtil.displayMessage(bundle.getString("ConnectDialog.WorkspaceError.txt"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}
    
    /**
     * This listener keeps m_workspaceFile pointing at the workspace named in the combo each time
     * the selection changes.
     */
    class cWorkspaceComboActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            m_workspaceFile.openExisting((String)m_hmWorkspaces.get(m_cmbWorkspace.getSelectedItem()));
        }
    }

    public boolean getCreateNewWorkspace()
    {
        return m_bCreateNewWorkspace;
    }

    /** 
     * Set flag to indicate that adding a connection to a repository is enabled on edit.
     */
    public void setAddRepositoryEnabledOnEdit( boolean bAddRepositoryEnabled )
    {
        m_bAddRepositoryEnabled = bAddRepositoryEnabled;
    }
    
    public boolean isProjectPanelEnabled()
    {
        return m_showProjectPanel;
    }
}
