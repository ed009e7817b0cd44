package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceTree;
import com.ralnoro.workspace.WorkspaceTreeModel;
import com.ralnoro.workspace.WsTreeNode;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel for selecting a parent group or repository from the browse tree.
 */
public class RepositoryPanel extends WAPanel     
{
	private static final long serialVersionUID = 1L;
    // Label and tree for selecting the group parent
    protected WorkspaceTree  m_treeBrowse; // Tree to hold the list of groups
    protected JLabel     m_jGroupLabel; // Label for the tree
    protected boolean	m_fBorder = false;
    protected Tree m_parentTree = null;  	  // This is the group which was selected
    protected CMetadata m_parentRepository;   // This is the repository for that group
    // The bundle of resources used in this class.
    private static WAdminResource bundle = WAdminResource.getBundle(RepositoryPanel.class);
	    
	/**
	 * RepositoryPanel constructor.
	 */
	public RepositoryPanel(boolean fBorder, WorkspaceTree treeBrowse)
	{
		m_fBorder = fBorder;
		// A null tree falls back to the workspace browse tree.
		if (treeBrowse != null)
			m_treeBrowse = treeBrowse;
		else
			m_treeBrowse = Workspace.getWorkspace().getBrowseTree();
		initialize();
		layoutWidgets();
	}
	
	public RepositoryPanel(boolean fBorder)
	{
		m_fBorder = fBorder;
		m_treeBrowse = Workspace.getWorkspace().getBrowseTree();
		initialize();
		layoutWidgets();
	}	   
	
    /**
     * Initialize the widgets on the panel.
     */
	protected void initialize()
	{
	    // Create the label for the tree.
	    m_jGroupLabel = new JLabel();
	    
		if (m_fBorder)
		{
			TitledBorder titledBorder1;
			titledBorder1 = new TitledBorder(bundle.getString("RepositoryPanel.Groupbox.txt"));
			setBorder(titledBorder1);
		}		
	}

	/**
	 * Layout the widgets on the panel.
	 */
	protected void layoutWidgets()
	{
		// Create a Grid Bag to manage the layout
		setLayout(new GridBagLayout());
		JLabel tempLabel = new JLabel(bundle.getString("RepositoryPanel.GroupParent.txt"));

    	// The vertical scroll bar is always shown; the horizontal one only when needed.
    	JScrollPane treeScrollPane = new JScrollPane(m_treeBrowse,
         	JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        	JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    	treeScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    	treeScrollPane.setToolTipText(bundle.getString("RepositoryPanel.GroupParent.Tooltip.txt"));
        treeScrollPane.setPreferredSize(new Dimension(200, 150));
		tempLabel.setDisplayedMnemonic(bundle.getString("RepositoryPanel.GroupParent.mnem").charAt(0));
		tempLabel.setLabelFor(treeScrollPane);

	    
	    add(tempLabel,new GridBagConstraints(0,0,3,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		add(treeScrollPane,new GridBagConstraints(0,1,3,2,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(5,0,0,0),0,0));
	}

    /**
     * Validate the contents of the panel.
     * @return True if all the user entered values are valid, false otherwise.
     */
    public boolean validateData()
    {
        // Perform any necessary validation here
        return true;
    }

    /**
     * Do data exchange between the user's selections and the underlying model.
     * If bSaveToModel is false, the tree is initialized and the last selected group,
     * the default tree role or the first repository is selected.
     * Otherwise the selected group and its repository are read from the tree.
     * @param bSaveToModel true to save the selection, false to fill the user interface
     * @return true if the data exchange was successful, false otherwise.
     */
    public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
    {
    	// get the parent wizard, which holds the wizard data
		WAWizardDialog myParent = (WAWizardDialog)this.getTopLevelAncestor();
		boolean fGroupSelected = true;
		
		if (!bSaveToModel)
    	{
			String strDefaultName;
			String strDefaultID;
			boolean fFound = false;

    		m_treeBrowse.initialize();
    		// Change listening is turned off after the tree is initialized.
    		m_treeBrowse.setListenForChanges(false);
			
			strDefaultName = Workspace.getWorkspace().getAppDefaultsFile().getPropertyString("LastSelectedTreeNameRepositoryPanel");
			strDefaultID = Workspace.getWorkspace().getAppDefaultsFile().getPropertyString("LastSelectedTreeIDRepositoryPanel");
			// getPropertyString is expected to return a non-null string here; a missing entry must
			// not be null, or length() throws.
			if (strDefaultName.length() > 0)
			{
				WsTreeNode node;
				node = ((WorkspaceTreeModel)m_treeBrowse.getModel()).getNodebyNameAndFQID(strDefaultName, strDefaultID);
				if (node != null)
				{
					fFound = true;
					TreePath path = new TreePath(node.getPath());

					m_treeBrowse.expandPath(path);
					m_treeBrowse.setSelectionPath(path);
				}
			}
			// If the last selection was not found, select the node for the wizard's default tree role.
			String defaultTreeRole = (String)myParent.getWizardData("DEFAULTTREEROLE"); 
			// The fallbacks run in order: last saved selection, then the wizard's default tree
			// role, then the first repository. Each one runs only if the earlier ones found
			// nothing.
			if (!fFound && (defaultTreeRole != null))
			{
				WsTreeNode node;
				node = ((WorkspaceTreeModel)m_treeBrowse.getModel()).getTreeNodebyRole(defaultTreeRole);
				if (node != null)
				{
					fFound = true;
					TreePath path = new TreePath(node.getPath());

					m_treeBrowse.expandPath(path);
					m_treeBrowse.setSelectionPath(path);
				}
			}

			if (!fFound)
			{
				WsTreeNode node;
				node = ((WorkspaceTreeModel)m_treeBrowse.getModel()).getFirstRepository();
				if (node != null)
				{
					fFound = true;
					TreePath path = new TreePath(node.getPath());

					m_treeBrowse.expandPath(path);
					m_treeBrowse.setSelectionPath(path);
				}
			}
    	}
    	else
    	{
	        // Assumes a selection exists; with nothing selected getSelectedNode would yield null
	        // and this would throw.
	        CMetadata metaObject = m_treeBrowse.getSelectedNode().getMetadata();
	        m_parentTree = null;
    		// check whether a group was selected
			if (metaObject.getFQID().indexOf("A0000001") > -1)
			{
				// If a top level node was selected, it is a repository as opposed
				// to a group.
				m_parentRepository = metaObject;
				fGroupSelected = false;
			}
			if (fGroupSelected)
			{
			   TreeNode [] nodeArray = m_treeBrowse.getSelectedNode().getPath();
			   // Walks the path from the root and keeps the first repository ancestor of the
			   // selected group.
			   for (int i=0; i<nodeArray.length;i++)
			   {
					WsTreeNode tempnode = (WsTreeNode)nodeArray[i];
					if (tempnode.getMetadata() != null)
							if (tempnode.getMetadata().getFQID().indexOf("A0000001") > -1)
							{
							m_parentRepository = tempnode.getMetadata();
							break;
						}
			   }
				 
	    		// Set the value in preferences file	    		
	    		String nodeName = m_treeBrowse.getSelectedNode().getMetadata().getName();
	    		String nodeID = m_treeBrowse.getSelectedNode().getMetadata().getFQID();   	    		
		    // Only group selections are saved as the last selection; choosing a repository leaves
		    // the saved choice unchanged.
		    Workspace.getWorkspace().getAppDefaultsFile().setPropertyString("LastSelectedTreeNameRepositoryPanel", nodeName);
		    Workspace.getWorkspace().getAppDefaultsFile().setPropertyString("LastSelectedTreeIDRepositoryPanel", nodeID);
				
			m_parentTree = null;
			try
			{
				// Read the tree of the selected group.
				MdObjectStore tempObjectStore = (MdObjectStore)myParent.getWizardData("OBJECTSTORE");
				m_parentTree = (Tree)Workspace.getMdFactory().createComplexMetadataObject(
				     		tempObjectStore, "", "Tree", metaObject.getFQID());						
		    	// Loads the group tree's metadata to depth 8.
		    	Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(m_parentTree,null,null,"",8);
		    }
			catch (MdException e)
			{
				MessageUtil.displayMetadataExceptionMessage(e, "Reading");
				return false;
			}
			catch (RemoteException re)
			{
				// A remote failure is handled and the method still returns true, with m_parentTree
				// possibly null.
				Workspace.handleRemoteException(re);
			}
			}
    	}
    	return true;
    }

	/**
	 * Get the repository the group which was selected in the browse tree exists in.
	 * If the selected group was a repository, then the repository will be returned. 
     */
	public CMetadata getSelectedRepository()
	{
	    // Null until doDataExchange(true) has run.
	    return m_parentRepository;
	}
	
	/**
	 * Get the group that the user selected within the Repository Panel.
     */
    public CMetadata getSelectedGroup()
    {
		// Null when a repository was selected or the group tree could not be read.
		return m_parentTree;
    }
	
}
